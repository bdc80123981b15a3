/*
 * Holds two ints and a String through plain getters and setters. Unset ints read as 0 and the
 * String reads as null, so callers must handle both.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A verse link of a bible-beats entry: book, chapter, verses.
 */
public class BeatsLinkDto extends BaseDto {
    private int b;
    private int c;
    private String vs;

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

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }
}
