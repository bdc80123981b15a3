/*
 * Pairs a bibleId string with an int count through plain getter and setter pairs; count reads 0
 * until set, and nothing checks its range.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyIdeaDto extends BaseDto{

    private String bibleId;
    private int count;

    public String getBibleId() {
        return bibleId;
    }

    public int getCount() {
        return count;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
