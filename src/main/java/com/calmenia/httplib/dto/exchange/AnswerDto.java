/*
 * Carries one answer record as independent fields: the poster's details, its text and a second
 * group of discuss-prefixed fields, each reached through its own getter and setter with no checks
 * or conversions. Fields left unset keep Java defaults, which are 0 for the numeric ones and null
 * for the strings.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class AnswerDto extends BaseDto {
    private int praiserCount;
    private String nickName;
    private long time;
    private String avatar;
    private long discussTime;
    private String discussNickName;
    private String content;
    private String commentContent;
    /**
     * Kept as a String, unlike the long discussId in PrayDiscussDto and QuestionDiscussDto, so
     * matching against those records needs an explicit parse or a string comparison.
     */
    private String discussId;
    /**
     * A String here while praiserCount is an int, so a caller that needs a number must parse it
     * and handle null or non-numeric text itself.
     */
    private String replyCount;
    /**
     * A long like QuestionDto's troubleId, so values from the two can be compared without
     * conversion.
     */
    private long troubleId;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getContent() {
        return content;
    }

    public String getDiscussId() {
        return discussId;
    }

    public String getDiscussNickName() {
        return discussNickName;
    }

    public long getDiscussTime() {
        return discussTime;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public long getTime() {
        return time;
    }

    public long getTroubleId() {
        return troubleId;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public void setDiscussNickName(String discussNickName) {
        this.discussNickName = discussNickName;
    }

    public void setDiscussTime(long discussTime) {
        this.discussTime = discussTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTroubleId(long troubleId) {
        this.troubleId = troubleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
