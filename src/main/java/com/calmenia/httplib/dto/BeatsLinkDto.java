package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A verse link of a bible-beats entry.
 */
public class BeatsLinkDto extends BaseDto {
    private int b;
    private int c;
    private String v;
    private String title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
