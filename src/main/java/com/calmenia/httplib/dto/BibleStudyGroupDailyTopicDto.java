/*
 * Describes one daily study topic: a topicDay, a tid, ctime and enday values, title and body, a
 * bibles string, a long ccount and an int checkin. Every field is public and also has a matching
 * getter and setter, with no checks or conversions.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupDailyTopicDto {
    /**
     * topicDay, ctime and enday are longs; this class fixes neither their units nor any order
     * between them.
     */
    public long topicDay;

    public String tid;
    public long ctime;
    public long enday;
    public String body;
    public long ccount;
    public String title;
    /**
     * bibles is a single String; this class does not parse or check what it contains.
     */
    public String bibles;
    public int checkin;

    public String getBibles() {
        return bibles;
    }

    public String getBody() {
        return body;
    }

    public long getCcount() {
        return ccount;
    }

    public int getCheckin() {
        return checkin;
    }

    public long getCtime() {
        return ctime;
    }

    public long getEnday() {
        return enday;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicDay() {
        return topicDay;
    }

    public void setBibles(String bibles) {
        this.bibles = bibles;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCcount(long ccount) {
        this.ccount = ccount;
    }

    public void setCheckin(int checkin) {
        this.checkin = checkin;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setEnday(long enday) {
        this.enday = enday;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicDay(long topicDay) {
        this.topicDay = topicDay;
    }
}
