/*
 * Holds one ranking row: a uid and uname plus three long values, checkinCount, checkinTime and
 * sumTime. The fields are public and mirrored by accessors that do no checks.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupRankDto {

    /**
     * All three longs default to 0, so a row with no data reads as zero rather than failing.
     */
    public long checkinCount;
    public long checkinTime;
    public long sumTime;
    public String uid;
    public String uname;

    public long getCheckinCount() {
        return checkinCount;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
    }

    public long getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(long checkinTime) {
        this.checkinTime = checkinTime;
    }

    public long getSumTime() {
        return sumTime;
    }

    public void setSumTime(long sumTime) {
        this.sumTime = sumTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
