/*
 * Bean for a linked passage record with plain accessors and no checks. It holds a long id, a
 * version string, several int fields, two short-named String fields, the verses text and a
 * position. Every int field defaults to 0 and every String to null until set.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

/**
 * A linked bible passage: version, book, chapter, verse range and its text.
 */
public class BibleGetContentDto extends BaseDto {
    /**
     * A long, unlike the int fields below, so record ids beyond the int range still fit.
     */
    private long id;
    private String t;
    /**
     * Kept as free text; nothing here limits which values are accepted.
     */
    private String version;
    private int bid;
    private int cid;
    private int b;
    private int c;
    private String v;
    private int fv;
    private int tv;
    /**
     * The passage text as a single String; no splitting or decoding happens in this class.
     */
    private String verses;
    /**
     * A primitive int, so an unset position reads as 0.
     */
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getFv() {
        return fv;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public int getTv() {
        return tv;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }

    public String getVerses() {
        return verses;
    }

    public void setVerses(String verses) {
        this.verses = verses;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
