/*
 * Holds one study group's details as a plain bean: location strings, display text, int and long
 * counters and timestamps, and a list of LeadersDto entries. Each getter returns exactly what its
 * setter last stored, with no checks or conversion. Numbers that were never set read as zero, and
 * strings and the list read as null. The class is Serializable, so for a filled instance to be
 * written out, every field value, including the LeadersDto elements, has to be serializable too.
 */
package com.calmenia.httplib.dto;

import java.io.Serializable;
import java.util.List;

public class BibleStudyGroupDto implements Serializable{
    private String country;
    private String province;
    private String city;
    private String title;
    private String icon;
    private String summary;
    private String notice;
    /**
     * opens and opened are ints while the counters below are longs, so only these two are limited
     * to the int range.
     */
    private int opens;
    private int opened;
    /**
     * noticeTime and ctime are raw long values; no unit or time zone is applied here, so any
     * conversion is up to whoever reads them.
     */
    private long noticeTime;
    private long gid;
    private long topicCount;
    private long userCount;
    private long waitCount;
    private long ctime;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through getLeaders.
     */
    private List<LeadersDto> leaders;

    public List<LeadersDto> getLeaders() {
        return leaders;
    }

    public void setLeaders(List<LeadersDto> leaders) {
        this.leaders = leaders;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getOpens() {
        return opens;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(long topicCount) {
        this.topicCount = topicCount;
    }

    public long getUserCount() {
        return userCount;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }

    public long getWaitCount() {
        return waitCount;
    }

    public void setWaitCount(long waitCount) {
        this.waitCount = waitCount;
    }
}
