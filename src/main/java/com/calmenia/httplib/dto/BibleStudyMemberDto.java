/*
 * Describes a member with userId, nickname, remarks, two int fields and three long counters or
 * times. It is Serializable, and its fields are public, so they can be set directly or through the
 * accessors. Every field is a primitive or a String, so an instance can be written out with
 * default Java serialization.
 */
package com.calmenia.httplib.dto;

import java.io.Serializable;

public class BibleStudyMemberDto implements Serializable {

    public long getCheckinCount() {
        return checkinCount;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
    }

    public long getLastday() {
        return lastday;
    }

    public void setLastday(long lastday) {
        this.lastday = lastday;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public String userId;
    public long checkinCount;
    /**
     * lastday and lasttime are separate longs; neither is derived from the other here.
     */
    public long lastday;
    public long lasttime;
    public String nickname;
    public String remarks;
    /**
     * roles and state are stored as given and read 0 until set.
     */
    public int roles;
    public int state;

}
