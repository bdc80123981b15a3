/*
 * Keeps a record keyed by discussId that also carries a prayId, the author's details, its text,
 * two int counters and a time value, all exposed through plain getters and setters.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class PrayDiscussDto extends BaseDto {

    /**
     * A long, the same type as discussId in PrayReplyDto, so replies can be matched to this record
     * by direct comparison.
     */
    private long discussId;
    private String userId;
    private String nickName;
    private String avatar;
    private String commentContent;
    private int praiserCount;
    /**
     * Unlike AnswerDto's String replyCount, this is an int, and it reads as 0 when unset.
     */
    private int replyCount;
    /**
     * A long matching PrayDto's prayId, so the two are compared without conversion.
     */
    private long prayId;
    private long time;
    public long getDiscussId() {
        return discussId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public long getTime() {
        return time;
    }

    public long getPrayId() {
        return prayId;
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

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
