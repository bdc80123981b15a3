package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Follow-along timing of a verse in a recording.
 */
public class VoiceFollowDto extends BaseDto {
    private int b;
    private int c;
    private int v;
    private long start;
    private long end;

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

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
