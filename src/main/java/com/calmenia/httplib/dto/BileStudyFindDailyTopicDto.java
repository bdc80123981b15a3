/*
 * Holds a daily topic with the same field names and types as BibleStudyGroupTodayTopicDto, minus
 * its int checkin. Unlike that class, the fields here are public, so they can be set directly as
 * well as through the accessors.
 */
package com.calmenia.httplib.dto;

public class BileStudyFindDailyTopicDto {

    /**
     * tid is declared apart from the other fields, which sit at the end of the class; every field
     * reads null or 0 until set.
     */
    public String tid;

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

    public long getIcount() {
        return icount;
    }

    public void setIcount(long icount) {
        this.icount = icount;
    }

    public long topicDay;
    public String title;
    public String bibles;
    public long ccount;
    public long icount;
}
