/*
 * Holds a nickname, an int roles value and a user id in public fields with matching getters and
 * setters. It does not extend BaseDto, and roles is a plain int with no named values here.
 */
package com.calmenia.httplib.dto;

public class LeadersDto{
    public String nickname;
    public int roles;
    public String userId;
    public String getNickname() {
        return nickname;
    }
    public int getRoles() {
        return roles;
    }
    public String getUserId() {
        return userId;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setRoles(int roles) {
        this.roles = roles;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
