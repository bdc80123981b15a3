/*
 * Holds a string id and a long time. The two-argument constructor sets both, while the empty one
 * leaves id null and time 0 until the setters run.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A reading record row: chapter key and time.
 */
public class RecordShowDto extends BaseDto {
    private String id;
    private long time;

    public RecordShowDto() {
    }

    public RecordShowDto(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
