/*
 * Holds four long values (chapter, countTime, level and readTime) as plain bean properties. Each
 * starts at 0 and is stored as given. The class does no summing, unit conversion or cross-checking
 * between them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ReadCountDto extends BaseDto {

    private long chapter;
    private long countTime;
    private long level;
    private long readTime;

    public long getChapter() {
        return this.chapter;
    }

    public long getCountTime() {
        return this.countTime;
    }

    public long getLevel() {
        return this.level;
    }

    public long getReadTime() {
        return this.readTime;
    }

    public void setChapter(long chapter) {
        this.chapter = chapter;
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
