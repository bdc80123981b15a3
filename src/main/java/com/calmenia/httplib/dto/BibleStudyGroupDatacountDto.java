/*
 * Gives one day's group statistics: an epochday key with four separate int counts for joins,
 * quits, additions and check-ins. Every field is public and is also reachable through plain
 * accessors.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupDatacountDto {

    /**
     * epochday is a long day number kept apart from the int counts, and none of the counts is
     * derived from the others, so each must be set on its own.
     */
    public long epochday;
    public int joinCount;
    public int quitCount;
    public int addCount;
    public int checkinCount;
    public int getAddCount() {
        return addCount;
    }

    public int getCheckinCount() {
        return checkinCount;
    }

    public long getEpochday() {
        return epochday;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public int getQuitCount() {
        return quitCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setEpochday(long epochday) {
        this.epochday = epochday;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public void setQuitCount(int quitCount) {
        this.quitCount = quitCount;
    }
}
