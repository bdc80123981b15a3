/*
 * Groups a list of CardChapterDto entries under an int bookId, with an int drawNum alongside.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class CardBookDto extends BaseDto {

    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public List<CardChapterDto> getChapterDtos() {
        return chapterDtos;
    }

    public void setChapterDtos(List<CardChapterDto> chapterDtos) {
        this.chapterDtos = chapterDtos;
    }

    /**
     * The setter keeps the caller's list reference and the getter returns it unchanged, so the
     * list is null until set.
     */
    private List<CardChapterDto> chapterDtos;

    public int getDrawNum() {
        return drawNum;
    }

    public void setDrawNum(int drawNum) {
        this.drawNum = drawNum;
    }

    private int drawNum;
}
