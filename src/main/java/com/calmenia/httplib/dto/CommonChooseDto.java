/*
 * Carries one choice: book id and short name, chapter id, a position, a verse total vNum and a
 * list of verse numbers. compareTo orders by position alone, not by book or chapter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class CommonChooseDto extends BaseDto implements Comparable<CommonChooseDto> {
    private int bid;//bookId经卷Id
    private String bnm;//经卷简称
    private int cid;//章Id
    private int position;
    private int vNum;//一共多少节
    private ArrayList<Integer> verses;

    public int getBid() {
        return bid;
    }

    public String getBnm() {
        return bnm;
    }

    public int getCid() {
        return cid;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object. It is null
     * until setVerses is called.
     */
    public ArrayList<Integer> getVerses() {
        return verses;
    }

    public int getvNum() {
        return vNum;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVerses(ArrayList<Integer> verses) {
        this.verses = verses;
    }

    public void setvNum(int vNum) {
        this.vNum = vNum;
    }

    /**
     * Positions 4 and 1 give 3, so the entry at position 1 sorts first.
     */
    @Override
    public int compareTo(CommonChooseDto o) {
        return this.getPosition()-o.getPosition();
    }
}
