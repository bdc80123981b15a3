/*
 * Holds a bid, a bName, a cid and a list of integer vids. It has a no-argument constructor and an
 * all-fields constructor. The accessors for bName are spelled getbName and setbName, matching the
 * field name as it stands.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class NoteBibleDto extends BaseDto{
    private int bid;
    private String bName;
    private int cid;
    private List<Integer> vids;

    public NoteBibleDto() {
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public List<Integer> getVids() {
        return vids;
    }
    public String getbName() {
        return bName;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
    public void setVids(List<Integer> vids) {
        this.vids = vids;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    /**
     * Prints bName in quotes and vids through the list's own toString, or as null if vids was
     * never set.
     */
    @Override
    public String toString() {
        return "NoteBibleDto{" +
                "bid=" + bid +
                ", bName='" + bName + '\'' +
                ", cid=" + cid +
                ", vids=" + vids +
                '}';
    }
    /**
     * Stores the given vids list itself, not a copy, so later changes the caller makes to that
     * list show up in this object and in toString.
     */
    public NoteBibleDto(int bid, String bName, int cid, List<Integer> vids) {
        this.bid = bid;
        this.bName = bName;
        this.cid = cid;
        this.vids = vids;
    }
}
