/*
 * Describes one range by bid and cid, with startVid and endVid as its ends, all as plain ints that
 * start at 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ScheduleBibleDto extends BaseDto {

    private int bid;
    private int cid;
    private int startVid;
    private int endVid;

    public int getBid() {
        return this.bid;
    }

    public int getCid() {
        return this.cid;
    }

    public int getEndVid() {
        return this.endVid;
    }

    public int getStartVid() {
        return this.startVid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setEndVid(int endVid) {
        this.endVid = endVid;
    }

    public void setStartVid(int startVid) {
        this.startVid = startVid;
    }

    @Override
    public String toString() {
        // With values 1, 2, 3 and 9 this prints ScheduleBibleDto{bid=1, cid=2, startVid=3,
        // endVid=9}. The order of startVid and endVid is printed as stored and never checked.
        return "ScheduleBibleDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", startVid=" + startVid +
                ", endVid=" + endVid +
                '}';
    }
}
