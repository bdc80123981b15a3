/*
 * Describes one read entry by book id, chapter id, a verse count and a list of verse ids, plus a
 * readPosition. Sorting a list of these puts them in ascending readPosition.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class PlanReadDto extends BaseDto implements Comparable<PlanReadDto>{

    private int readPosition;
    private int bookId;
    private int chapterId;
    private int verseNum;
    /**
     * Starts as an empty list rather than null. The four-argument constructor and the setter
     * replace it with the caller's own list reference, which getVerseIds hands back unchanged.
     */
    private ArrayList<Integer> verseIds = new ArrayList<>();

    public PlanReadDto() {
    }

    /**
     * The last parameter, order, is stored as readPosition. The verseNum field is not set here and
     * stays 0.
     */
    public PlanReadDto(int bookId, int chapterId, ArrayList<Integer> verseIds, int order) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.verseIds = verseIds;
        this.readPosition = order;
    }

    public int getBookId() {
        return this.bookId;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public int getReadPosition() {
        return this.readPosition;
    }

    public ArrayList<Integer> getVerseIds() {
        return verseIds;
    }

    public int getVerseNum() {
        return verseNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setVerseIds(ArrayList<Integer> verseIds) {
        this.verseIds = verseIds;
    }

    public void setVerseNum(int verseNum) {
        this.verseNum = verseNum;
    }

    @Override
    public int compareTo(PlanReadDto o) {
        // Positions 3 and 7 give 3 - 7 = -4, so the entry at position 3 sorts first.
        return this.getReadPosition() - o.getReadPosition();
    }
}
