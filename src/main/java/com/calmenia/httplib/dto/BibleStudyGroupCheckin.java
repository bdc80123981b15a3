/*
 * Records one member's check-in entry: user id, nickname, remarks, an rid and a check-in count. It
 * is the element type of BibleStudyGroupCheckinCountDto.items.
 */
package com.calmenia.httplib.dto;

import java.io.Serializable;

/**
 * Implements Serializable so instances can travel through Java serialization; every field is a
 * String or an int, which serialize without extra code.
 */
public class BibleStudyGroupCheckin implements Serializable {
    public String userId;
    public String remarks;
    public String rid;

    public int checkinCount;
    public String nickname;

    public int getCheckinCount() {
        return checkinCount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRid() {
        return rid;
    }

    public String getUserId() {
        return userId;
    }

    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
