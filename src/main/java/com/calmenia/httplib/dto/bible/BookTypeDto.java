/*
 * Groups a list of BookDto books with one statistics string for the group; CatalogDto keeps two of
 * these groups, oldt and newt, and getStatistics here returns null when unset.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BookTypeDto extends BaseDto {
    private List<BookDto> books;
    private String statistics;

    public List<BookDto> getBooks() {
        return books;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setBooks(List<BookDto> books) {
        this.books = books;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }
}
