/*
 * Holds a book record with a string id, an int bookId, an int catalog and a long createTime, on
 * top of BaseDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BookDto extends BaseDto {

    /**
     * id and bookId are kept separately, and nothing here keeps them consistent; unset values read
     * as null and 0.
     */
    private String id;
    private int bookId;
    private int catalog;
    private long createTime;

    public int getBookId() {
        return bookId;
    }

    public int getCatalog() {
        return catalog;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
