/*
 * Holds a bibleId string plus int bookId, chapterId and verses through plain getters and setters.
 * Unlike the String verses in MyCollectDto, verses here is a single int, so it carries one number.
 * All the ints read 0 until set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class NoteSetDto extends BaseDto{


    private String bibleId;
    private int bookId;
    private int chapterId;
    private int verses;

    public String getBibleId() {
        return bibleId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getVerses() {
        return verses;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setVerses(int verses) {
        this.verses = verses;
    }
}
