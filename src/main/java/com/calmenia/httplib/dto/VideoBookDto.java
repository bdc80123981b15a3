/*
 * Carries a book's numeric id, its name and length and size strings, with plain getters and
 * setters that store values unchanged.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoBookDto extends BaseDto {
    private int bookId;
    private String bookName;
    private String len;
    private String size;

    /**
     * bookId is a primitive int, so an object never given a value reports 0 rather than null.
     */
    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getLen() {
        return len;
    }

    public String getSize() {
        return size;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
