/*
 * Pairs an int chapterId with a boolean hasDraw; an instance can be created empty or filled in one
 * step.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CardChapterDto extends BaseDto {

    public CardChapterDto(){

    }

    private int chapterId;
    /**
     * hasDraw starts false, so an instance built with the no-arg constructor reads false along
     * with chapterId 0.
     */
    private boolean hasDraw = false;

    public CardChapterDto(int chapterId,boolean hasDraw){
        this.chapterId = chapterId;
        this.hasDraw = hasDraw;
    }

    public int getChapterId() {
        return chapterId;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setHasDraw(boolean hasDraw) {
        this.hasDraw = hasDraw;
    }
}
