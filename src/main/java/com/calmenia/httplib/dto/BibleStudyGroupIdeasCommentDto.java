/*
 * Carries one comment record: ids and names as strings, the content text and an rtime long. The
 * fields are public and also have getters and setters. A value can therefore be read or changed
 * either way, and both paths see the same field.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupIdeasCommentDto {

    public String fuid;
    public String ruid;
    public String rid;
    public String rrid;
    public String content;
    /**
     * rtime reads 0 when never set, which cannot be told apart from an explicit zero.
     */
    public long rtime;
    public String funame;
    public String runame;

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getRuid() {
        return ruid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRrid() {
        return rrid;
    }

    public void setRrid(String rrid) {
        this.rrid = rrid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public String getFuname() {
        return funame;
    }

    public void setFuname(String funame) {
        this.funame = funame;
    }

    public String getRuname() {
        return runame;
    }

    public void setRuname(String runame) {
        this.runame = runame;
    }
}
