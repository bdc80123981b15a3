/*
 * Holds one prayer with its author: a long prayId, the author's userId, nickName and avatar, an
 * int auths, a long time and the content text. Each field sits behind a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A prayer of the prayer room with its author.
 */
public class PrayBaseDto extends BaseDto {
    /**
     * prayId is a long while userId is a String, so the prayer and its author are keyed by values
     * of different types.
     */
    private long prayId;
    private String userId;
    private String nickName;
    private String avatar;
    private int auths;
    /**
     * time starts at 0 when unset and is stored without any conversion.
     */
    private long time;
    private String content;

    public long getPrayId() {
        return prayId;
    }

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAuths() {
        return auths;
    }

    public void setAuths(int auths) {
        this.auths = auths;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
