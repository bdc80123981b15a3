/*
 * Holds one day's topic: tid, title and bibles as strings, a long topicDay, two long counts and an
 * int checkin. The fields are private, so access goes only through the accessors, which store and
 * return values unchanged.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupTodayTopicDto{

    private String tid;
    private long topicDay;
    private String title;
    private String bibles;
    private long ccount;
    /**
     * checkin is an int, not a boolean; this class gives no meaning to any of its values, and it
     * reads 0 when unset.
     */
    private int checkin;
    private long icount;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getTopicDay() {
        return topicDay;
    }

    public void setTopicDay(long topicDay) {
        this.topicDay = topicDay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBibles() {
        return bibles;
    }

    public void setBibles(String bibles) {
        this.bibles = bibles;
    }

    public long getCcount() {
        return ccount;
    }

    public void setCcount(long ccount) {
        this.ccount = ccount;
    }

    public int getCheckin() {
        return checkin;
    }

    public void setCheckin(int checkin) {
        this.checkin = checkin;
    }

    public long getIcount() {
        return icount;
    }

    public void setIcount(long icount) {
        this.icount = icount;
    }
}
