/*
 * Carries one reply: its text, ids, author fields and a time value. Two accessor pairs share one
 * field, so getContent and getReplyContent always return the same value, and either setter
 * overwrites what the other wrote.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IdeaReplyDto extends BaseDto {
  private long replyId;
  /**
   * Backs both the content and the replyContent accessor pairs. For example, setContent("a")
   * followed by getReplyContent() returns "a".
   */
  private String replyContent;
  private String userId;
  private long time;
  private String uid;
  /**
   * avatar and avar are separate fields with their own accessors, and nothing here copies one into
   * the other. The same holds for userId and uid, and for nickName and name.
   */
  private String avatar;
  private String avar;
  private long discussId;
  private long rid;
  private String nickName;
  private String name;

  public String getAvar() {
    return avar;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getContent() {
    return replyContent;
  }

  public long getDiscussId() {
    return discussId;
  }

  public String getName() {
    return name;
  }

  public String getNickName() {
    return nickName;
  }

  public String getReplyContent() {
    return replyContent;
  }

  public long getReplyId() {
    return replyId;
  }

  public long getRid() {
    return rid;
  }

  public long getTime() {
    return time;
  }

  public String getUid() {
    return uid;
  }

  public String getUserId() {
    return userId;
  }

  public void setAvar(String avar) {
    this.avar = avar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setContent(String content) {
    this.replyContent = content;
  }

  public void setDiscussId(long discussId) {
    this.discussId = discussId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setReplyContent(String replyContent) {
    this.replyContent = replyContent;
  }

  public void setReplyId(long replyId) {
    this.replyId = replyId;
  }

  public void setRid(long rid) {
    this.rid = rid;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
