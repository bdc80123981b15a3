/*
 * Points to one book by int id, with lists of chapter ids and verse numbers stored as given.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class HomeCatalogDto extends BaseDto {
    private int bookId;
    /**
     * The two lists are independent: nothing here ties their lengths or orders to each other, and
     * both are null until set.
     */
    private List<Integer> chapterId;
    private List<Integer> verseNums;

    public int getBookId() {
        return bookId;
    }

    public List<Integer> getChapterId() {
        return chapterId;
    }

    public List<Integer> getVerseNums() {
        return verseNums;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(List<Integer> chapterId) {
        this.chapterId = chapterId;
    }

    public void setVerseNums(List<Integer> verseNums) {
        this.verseNums = verseNums;
    }
}
