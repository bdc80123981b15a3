/*
 * Captures one question record: troubleId, text content, author fields, an anony int, three int
 * counters and a time value. Each field is read and replaced through its own accessor with no
 * validation.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class QuestionDto extends BaseDto {
    /**
     * The key that QuestionDiscussDto and AnswerDto also carry as a long troubleId, so their
     * records can be related to this one by comparing values directly.
     */
    private long troubleId;
    private String content;
    private String userId;
    private String avatar;
    private String nickName;
    private int anony;
    private int praiserCount;
    private int favorCount;
    /**
     * Counters are plain ints set from outside. Nothing here increments them or keeps them in step
     * with any list of discussions, and unset ones read as 0.
     */
    private int commentCount;
    private long time;

    public int getAnony() {
        return anony;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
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

    public void setAnony(int anony) {
        this.anony = anony;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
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
