/*
 * Holds one line of a conversation: the sender int from, a long time, the msg text and an int
 * type. The four-argument constructor sets all four in one call.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A line of a feedback talk: who sent it (0 the user), when, the text and its kind.
 */
public class FeedBodyDto extends BaseDto {
    private int from;
    private long time;
    private String msg;
    private int type;

    /**
     * The empty constructor leaves from, time and type at 0 and msg null. A line built this way
     * must have its fields set before it is shown.
     */
    public FeedBodyDto() {
    }

    public FeedBodyDto(int from, long time, String msg, int type) {
        this.from = from;
        this.time = time;
        this.msg = msg;
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
