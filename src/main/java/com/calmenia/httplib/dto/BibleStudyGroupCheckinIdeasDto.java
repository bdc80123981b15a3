/*
 * Holds one idea posted with a check-in: the author, cid and tid ids, latitude, longitude and
 * region, title and body, counters, and an rtime value. Fields are public and also wrapped by
 * accessors. Only ccount is boxed, so it alone can be null, and getCcount is the one getter that
 * turns a missing value into a number.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupCheckinIdeasDto {


    public String userId;
    public long cid;
    public String tid;
    /**
     * latitude and longitude are whole longs, kept apart from the untyped location field below.
     */
    public long latitude;
    public long longitude;
    public String region;
    public String body;
    public String title;
    public Integer ccount;
    /**
     * Typed as Object, so any value assigned is kept as is; readers must check its runtime type
     * before casting.
     */
    public Object location;

    public long rtime;
    /**
     * likes is a String here, unlike the int likes in BibleStudyGroupAppleIdeasDto.
     */
    public String likes;
    public int rcount;
    public String nickname;

    public String getBody() {
        return body;
    }

    /**
     * Unboxes ccount, returning 0 while ccount is null. setCcount takes an
     * int and never stores null.
     */
    public int getCcount() {
        return ccount == null ? 0 : ccount;
    }

    public long getCid() {
        return cid;
    }

    public long getLatitude() {
        return latitude;
    }

    public String getLikes() {
        return likes;
    }

    public Object getLocation() {
        return location;
    }

    public long getLongitude() {
        return longitude;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRcount() {
        return rcount;
    }

    public String getRegion() {
        return region;
    }

    public long getRtime() {
        return rtime;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Autoboxes the int, so after this call ccount is non-null; only a direct assignment to the
     * public field can put null back.
     */
    public void setCcount(int ccount) {
        this.ccount = ccount;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLocation(Object location) {
        this.location = location;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRcount(int rcount) {
        this.rcount = rcount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
