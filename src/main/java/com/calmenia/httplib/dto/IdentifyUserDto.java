/*
 * Holds a proposed user as three strings, userId, nickName and avatar, each with a getter and
 * setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A user proposed in an identification request.
 */
public class IdentifyUserDto extends BaseDto {
    /**
     * userId is a String, not a number, so match users with equals.
     */
    private String userId;
    private String nickName;
    private String avatar;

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
}
