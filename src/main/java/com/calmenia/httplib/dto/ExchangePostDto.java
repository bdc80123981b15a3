/*
 * Groups a string id, three ints (type, clz and num) and a long thinkId, each with a getter and
 * setter, so one object can carry several values in a single event.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Event posted when a community item changes (collect, like, count).
 */
public class ExchangePostDto extends BaseDto {
    private String id;
    private int type;
    private int clz;
    private int num;
    /**
     * thinkId starts at 0 when unset, so 0 cannot be told apart from a missing value.
     */
    private long thinkId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClz() {
        return clz;
    }

    public void setClz(int clz) {
        this.clz = clz;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getThinkId() {
        return thinkId;
    }

    public void setThinkId(long thinkId) {
        this.thinkId = thinkId;
    }
}
