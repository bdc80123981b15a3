/*
 * Represents one reply record: its replyId, a discussId, the author's details, the reply text and
 * a time value, each with a plain getter and setter.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class PrayReplyDto extends BaseDto {

    private long replyId;
    /**
     * A long, like discussId in PrayDiscussDto, so a reply can be grouped with that record by
     * comparing the two values directly; unset, it reads as 0.
     */
    private long discussId;
    private String userId;
    private String nickName;
    private String avatar;
    private String replyContent;
    private long time;

    public String getAvatar() {
        return avatar;
    }

    public long getDiscussId() {
        return discussId;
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

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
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

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
