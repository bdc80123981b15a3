/*
 * Carries one comment: its text, author fields, a time value, praiser and reply counts, a thinkId
 * and a list of IdeaReplyDto replies. Each accessor reads or writes a single field directly.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdeaReplyAllDto extends BaseDto {
  /**
   * setReplies stores the caller's list reference, and the list is null until set. replyCount is a
   * separate field and is not derived from this list's size.
   */
  private List<IdeaReplyDto> replies;
  private String avatar;
  private long time;
  private String commentContent;
  private String nickName;
  private int praiserCount;
  private int replyCount;
  private long thinkId;
  private String userId;

  public String getAvatar() {
    return avatar;
  }

  public String getCommentContent() {
    return commentContent;
  }

  public String getNickName() {
    return nickName;
  }

  public int getPraiserCount() {
    return praiserCount;
  }

  public List<IdeaReplyDto> getReplies() {
    return replies;
  }

  public int getReplyCount() {
    return replyCount;
  }

  public long getThinkId() {
    return thinkId;
  }

  public long getTime() {
    return time;
  }

  public String getUserId() {
    return userId;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCommentContent(String commentContent) {
    this.commentContent = commentContent;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setPraiserCount(int praiserCount) {
    this.praiserCount = praiserCount;
  }

  public void setReplies(List<IdeaReplyDto> replies) {
    this.replies = replies;
  }

  public void setReplyCount(int replyCount) {
    this.replyCount = replyCount;
  }

  public void setThinkId(long thinkId) {
    this.thinkId = thinkId;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
