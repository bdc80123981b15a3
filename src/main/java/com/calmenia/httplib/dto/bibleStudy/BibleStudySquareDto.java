/*
 * Keeps one entry's values as a plain mutable record. The constructor fills all eight fields at
 * once, and each getter and setter then reads or replaces a single field with no checks. Because a
 * constructor is declared, Java supplies no no-argument one, so every instance must be built with
 * all eight values given.
 */
package com.calmenia.httplib.dto.bibleStudy;

import com.calmenia.httplib.base.BaseDto;

public class BibleStudySquareDto extends BaseDto {

    private long gid;
    private String title;
    private String icon;
    private String summary;
    private long npCount;
    private long topCount;
    private long comCount;
    private long ctime;

    /**
     * Arguments are stored in the order given and not validated, so null strings and zero or
     * negative counts pass through unchanged.
     */
    public BibleStudySquareDto(long gid, String title, String icon, String summary, long npCount, long topCount, long comCount, long ctime) {
        this.gid = gid;
        this.title = title;
        this.icon = icon;
        this.summary = summary;
        this.npCount = npCount;
        this.topCount = topCount;
        this.comCount = comCount;
        this.ctime = ctime;
    }

    public long getComCount() {
        return comCount;
    }

    public long getCtime() {
        return ctime;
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

    /**
     * Replaces the stored count outright; nothing here adds to it or derives it from the other
     * counts.
     */
    public void setComCount(long comCount) {
        this.comCount = comCount;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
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
