/*
 * Holds one group summary: gid, title, icon, summary text and three long counters, comCount,
 * npCount and topCount. The fields are public as well as reachable through getters and setters, so
 * callers can bypass the accessors; the class does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

public class MyBileStudyGroupFindUserjoinDto {
    /**
     * The counters default to 0 and are independent; none is computed from another.
     */
    public long comCount;
    public long gid;
    public String icon;
    public long npCount;
    public String summary;
    public String title;
    public long topCount;

    public long getComCount() {
        return comCount;
    }

    public long getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public long getNpCount() {
        return npCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public long getTopCount() {
        return topCount;
    }

    public void setComCount(long comCount) {
        this.comCount = comCount;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNpCount(long npCount) {
        this.npCount = npCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopCount(long topCount) {
        this.topCount = topCount;
    }
}
