/*
 * Holds one study note: an int bookId and catalog, a String id, a long lastTime, and title and
 * content text, all stored and returned unchanged.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StudyNoteDto extends BaseDto {
    /**
     * bookId and catalog are ints that default to 0 when unset, while id is a String and stays
     * null when unset.
     */
    private int bookId;
    private int catalog;
    private String content;
    private String id;
    /**
     * lastTime is a long with no unit fixed in this class.
     */
    private long lastTime;
    private String title;

    public int getBookId() {
        return bookId;
    }

    public int getCatalog() {
        return catalog;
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

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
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
}
