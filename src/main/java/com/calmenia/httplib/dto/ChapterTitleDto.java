/*
 * Pairs an int i with a string t as one entry of the title list held by CatalogVerseDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * 章节目录
 */
public class ChapterTitleDto extends BaseDto {

    private int i;
    private String t;

    public int getI() {
        return i;
    }

    public String getT() {
        return t;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setT(String t) {
        this.t = t;
    }
}
