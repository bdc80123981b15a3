/*
 * Holds three single-letter String fields with plain getters and setters and no logic of its own.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BeatsContentDto extends BaseDto {
    private String c;
    private String l;
    private String t;

    public String getC() {
        return c;
    }

    public String getL() {
        return l;
    }

    public String getT() {
        return t;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setT(String t) {
        this.t = t;
    }
}
