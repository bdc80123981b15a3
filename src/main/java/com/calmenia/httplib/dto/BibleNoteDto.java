/*
 * Carries one note attached to verses of a chapter: which edition and book it belongs to, the
 * verse numbers, a title and body, related NoteBibleDto entries and a lastTime value. Notes sort
 * by lastTime in descending order, so Collections.sort on a list of notes puts the largest
 * lastTime at index 0. The accessors store and return values as given, except getBookName, which
 * turns a null bookName into "".
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 *  经文笔记
 */
public class BibleNoteDto extends BaseDto implements Comparable<BibleNoteDto> {

    private String id;
    private String bibleId;
    private String bibleName;
    private int bookId;
    private int chapterId;
    private String bookName;
    /**
     * Verse numbers within chapterId; null until setVerses is called, and getVerses returns the
     * stored list itself.
     */
    private List<Integer> verses;
    private String title;
    private String content;
    /**
     * Held here as a list of NoteBibleDto, while BibleNoteUpdateDto keeps a field of the same name
     * as a single String.
     */
    private List<NoteBibleDto> bible;
    private long lastTime;

    public List<NoteBibleDto> getBible() {
        return bible;
    }

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * Returns "" in place of a null bookName; the field itself may still hold null, and toString
     * prints it raw.
     */
    public String getBookName() {
        return bookName==null?"":bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }


    public long getLastTime() {
        return lastTime;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getVerses() {
        return verses;
    }

    public void setBible(List<NoteBibleDto> bible) {
        this.bible = bible;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }

    @Override
    public String toString() {
        return "BibleNoteDto{" +
                "id='" + id + '\'' +
                ", bibleId='" + bibleId + '\'' +
                ", bibleName='" + bibleName + '\'' +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", bookName='" + bookName + '\'' +
                ", verses=" + verses +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", bible=" + bible +
                ", lastTime=" + lastTime +
                '}';
    }

    /**
     * Reverses the natural order of lastTime: with this at 100 and o at 200 the result is 1, so
     * this sorts after o; equal times give 0. The explicit comparisons avoid the overflow that
     * subtracting two longs could produce.
     */
    @Override
    public int compareTo(@NonNull BibleNoteDto o) {
        if(o.getLastTime()>getLastTime()){
            return 1;
        }else if(o.getLastTime()==getLastTime()){
            return 0;
        }else{
            return -1;
        }
    }
}
