/*
 * Holds seven values under short names, two ints and five strings, with a getter and a setter for
 * each and no other logic. Every field starts at its default, 0 or null, so a reader must treat
 * any string as possibly absent until its setter runs.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeBibleAddDto extends BaseDto {
    private int b;
    private String bn;
    private String bnm;
    private int c;
    private String t;
    private String tbm;
    private String v;

    public int getB() {
        return b;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public int getC() {
        return c;
    }

    public String getT() {
        return t;
    }

    public String getTbm() {
        return tbm;
    }

    public String getV() {
        return v;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTbm(String tbm) {
        this.tbm = tbm;
    }

    public void setV(String v) {
        this.v = v;
    }
}
