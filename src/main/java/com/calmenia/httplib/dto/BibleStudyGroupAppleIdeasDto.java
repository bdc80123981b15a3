/*
 * Carries one posted idea in a study group: gid, tid and cid identifiers, a LocationDto, the body
 * text, an rtime string, a like count, and the poster's id and nickname. Every field is public and
 * also has a plain getter and setter, so values can be read or assigned either way without any
 * check.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupAppleIdeasDto {
    /**
     * gid is a long while tid and cid are Strings, so these ids cannot be compared directly across
     * types.
     */
    public long gid;
    public String tid;
    public String cid;
    public LocationDto location;
    public String body;
    /**
     * rtime and ccount are Strings here, whereas BibleStudyGroupCheckinIdeasDto stores rtime as a
     * long and ccount as an Integer, so converting between the two classes needs parsing.
     */
    public String rtime;
    public int likes;
    public String userId;
    public String nickName;
    public String ccount;

    public String getBody() {
        return body;
    }

    public String getCcount() {
        return ccount;
    }

    public String getCid() {
        return cid;
    }

    public long getGid() {
        return gid;
    }

    public int getLikes() {
        return likes;
    }

    public LocationDto getLocation() {
        return location;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRtime() {
        return rtime;
    }

    public String getTid() {
        return tid;
    }

    public String getUserId() {
        return userId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCcount(String ccount) {
        this.ccount = ccount;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLocation(LocationDto location) {
        this.location = location;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
