/*
 * Holds one search hit: the book name, chapter and verse numbers, the verse text, the book id, an
 * index into a nested verse list, and the book's short name. It can be built empty and filled
 * through setters, or built in one step through the seven-argument constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleSearchDto extends BaseDto {

    private String bookName; //书名
    private int chapterId; //章节
    private int verseId; //节
    private String verseText; //经文
    private int bookId; //书id
    private int position; //在List<List<VerseDto>>>中索引位置
    private String bnm; //书的简称

    public BibleSearchDto() {
    }

    public String getBnm() {
        return bnm;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getPosition() {
        return position;
    }

    public int getVerseId() {
        return verseId;
    }

    public String getVerseText() {
        return verseText;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    public void setVerseText(String verseText) {
        this.verseText = verseText;
    }

    /**
     * The argument order differs from the field order: bookId and position come after verseText,
     * and bnm comes last. The adjacent int arguments can be swapped without a compile error, so
     * passing chapter 3 and verse 16 as (16, 3) silently stores chapterId 16 and verseId 3.
     */
    public BibleSearchDto(String bookName, int chapterId, int verseId, String verseText, int bookId, int position,String bnm) {
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.verseId = verseId;
        this.verseText = verseText;
        this.bookId = bookId;
        this.position = position;
        this.bnm = bnm;
    }
}
