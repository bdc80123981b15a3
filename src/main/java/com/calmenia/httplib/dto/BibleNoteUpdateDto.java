/*
 * Mirrors BibleNoteDto field for field, except that bible is a single String instead of a list of
 * NoteBibleDto. Sorting likewise puts the largest lastTime first, here through Long.compare with
 * swapped arguments. getBookName is the only getter that guards against null; the other accessors
 * pass values through unchanged.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * 经文笔记修改
 */
public class BibleNoteUpdateDto extends BaseDto implements Comparable<BibleNoteUpdateDto> {

    private String id;
    private String bibleId;
    private String bibleName;
    private int bookId;
    private int chapterId;
    private String bookName;
    private List<Integer> verses;
    private String title;
    private String content;
    /**
     * Plain text in place of the NoteBibleDto list used by BibleNoteDto; this class neither parses
     * nor checks its format.
     */
    private String bible;
    private long lastTime;

    public String getBible() {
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
     * A null bookName reads as "", matching BibleNoteDto.getBookName, while the field and toString
     * keep the null.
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

    public void setBible(String bible) {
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

    @Override
    public int compareTo(@NonNull BibleNoteUpdateDto o) {
        // The arguments are passed as (o, this) to sort in descending order: with this at 100 and
        // o at 200, Long.compare(200, 100) is positive, so this is placed after o. Long.compare
        // does not subtract, so extreme values such as Long.MIN_VALUE cannot overflow the result.
        return Long.compare(o.getLastTime(), getLastTime());
    }
}
