package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Follow-along timing of verse id in a recording: start s and end e in seconds.
 */
public class VoiceFollowDto extends BaseDto {
    private int id;
    private long s;
    private long e;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public long getE() {
        return e;
    }

    public void setE(long e) {
        this.e = e;
    }
}
