/*
 * Pairs an int f with a long time. toString prints both, so an instance built with f 1 and time 0
 * gives DayDto{f=1, time=0}.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DayDto extends BaseDto {
    private int f;
    private long time;

    public int getF() {
        return f;
    }

    public long getTime() {
        return time;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DayDto{" +
                "f=" + f +
                ", time=" + time +
                '}';
    }

    public DayDto(int f, long time) {
        this.f = f;
        this.time = time;
    }

    public DayDto() {
    }

}
