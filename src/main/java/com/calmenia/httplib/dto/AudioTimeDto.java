/*
 * Stores an int id with a start and an end as longs. Nothing checks that start is below end, so a
 * span computed as end minus start can come out zero or negative.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Time span of one verse in a chapter recording.
 */
public class AudioTimeDto extends BaseDto {
    private int id;
    private long start;
    private long end;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
