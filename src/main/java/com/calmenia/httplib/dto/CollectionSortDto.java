/*
 * Pairs a book id with a collection count, and orders instances by book id.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CollectionSortDto extends BaseDto implements Comparable<CollectionSortDto>{
    private int bookId;
    private int collectionNum;

    public int getBookId() {
        return bookId;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCollectionNum(int collectionNum) {
        this.collectionNum = collectionNum;
    }

    public CollectionSortDto(int bookId, int collectionNum) {
        this.bookId = bookId;
        this.collectionNum = collectionNum;
    }

    public CollectionSortDto() {
    }


    /**
     * Orders only by bookId, ascending: bookIds 2 and 9 give -7. collectionNum plays no part, so
     * two entries for the same book compare as equal.
     */
    @Override
    public int compareTo(CollectionSortDto o) {
        return this.getBookId()-o.getBookId();
    }
}
