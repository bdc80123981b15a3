/*
 * Holds six int fields in two groups of three, fb/fc/fv and tb/tc/tv, each with a plain getter and
 * setter. Every value starts at 0, and nothing here checks the order or range of one group against
 * the other.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanItemDto extends BaseDto {

    private int fb;
    private int fc;
    private int fv;
    private int tb;
    private int tc;
    private int tv;

    public int getFb() {
        return fb;
    }

    public int getFc() {
        return fc;
    }

    public int getFv() {
        return fv;
    }

    public int getTb() {
        return tb;
    }

    public int getTc() {
        return tc;
    }

    public int getTv() {
        return tv;
    }

    public void setFb(int fb) {
        this.fb = fb;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public void setTb(int tb) {
        this.tb = tb;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }

}
