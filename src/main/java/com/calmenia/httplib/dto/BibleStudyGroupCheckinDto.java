/*
 * Holds one check-in event: user id, nickname, remarks, a long ctime, a String ccount and a long
 * ctype. Each field is public and is also reachable through a plain getter and setter.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupCheckinDto {
    public String userId;
    public String nickname;
    public String remarks;
    public long ctime;
    /**
     * ccount is a String here, but an Integer in BibleStudyGroupCheckinIdeasDto and a long in
     * BibleStudyGroupDailyTopicDto, so moving values between these classes needs parsing or
     * conversion.
     */
    public String ccount;
    public long ctype;


    public String getCcount() {
        return ccount;
    }

    public long getCtime() {
        return ctime;
    }

    public long getCtype() {
        return ctype;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getUserId() {
        return userId;
    }

    public void setCcount(String ccount) {
        this.ccount = ccount;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setCtype(long ctype) {
        this.ctype = ctype;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
