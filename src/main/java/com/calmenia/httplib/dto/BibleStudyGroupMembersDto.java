/*
 * Describes one member entry with ids, name and remark text, application text, and several int and
 * long counters and times. The fields are public and declared at the bottom, after their
 * accessors. They can be read or written directly as well as through the getters and setters,
 * which add no checks.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupMembersDto {

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public long getJoinday() {
        return joinday;
    }

    public void setJoinday(long joinday) {
        this.joinday = joinday;
    }

    public long getLastday() {
        return lastday;
    }

    public void setLastday(long lastday) {
        this.lastday = lastday;
    }

    public long getCheckinCount() {
        return checkinCount;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getApplybody() {
        return applybody;
    }

    public void setApplybody(String applybody) {
        this.applybody = applybody;
    }

    public long getApplytime() {
        return applytime;
    }

    public void setApplytime(long applytime) {
        this.applytime = applytime;
    }

    /**
     * rid and userId are separate strings stored independently; nothing in this class ties one to
     * the other.
     */
    public String rid;
    public String userId;
    /**
     * roles and state are plain ints; this class gives no meaning to their values, and both read 0
     * when unset.
     */
    public int roles;
    public int state;
    public String nickname;
    public String remarks;
    public String applybody;
    public long applytime;
    /**
     * joinday, lastday and checkinCount are longs that are stored as given, with no link between
     * them enforced here.
     */
    public long joinday;
    public long lastday;
    public long checkinCount;
}
