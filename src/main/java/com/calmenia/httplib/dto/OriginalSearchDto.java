/*
 * Describes a book, chapter and verse position as three ints, plus the strings strongId, verse and
 * unicode. Three constructors build it with different amounts of data. None of them sets strongId
 * or unicode, which only their setters fill.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalSearchDto extends BaseDto{

    private int bookId;
    private int chapterId;
    private int verseId;
    private String strongId;
    private String verse;
    private String unicode;

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getStrongId() {
        return strongId;
    }

    public String getUnicode() {
        return unicode;
    }

    public String getVerse() {
        return verse;
    }

    public int getVerseId() {
        return verseId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setStrongId(String strongId) {
        this.strongId = strongId;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    /**
     * Leaves the three ids at 0 and all strings null.
     */
    public OriginalSearchDto() {
    }

    /**
     * Sets only the verse string; the three ids stay 0 and the other strings stay null.
     */
    public OriginalSearchDto(String verse) {
        this.verse = verse;
    }

    /**
     * Fills the position and the verse string but leaves strongId and unicode null.
     */
    public OriginalSearchDto(int bookId, int chapterId, int verseId, String verse) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.verseId = verseId;
        this.verse = verse;
    }
}
