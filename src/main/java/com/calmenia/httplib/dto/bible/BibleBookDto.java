/*
 * Holds one book inside a BibleAllDto: an int id, a short name and its chapters as BibleChapterDto
 * objects, which in turn carry the verses. The accessors pass values through unchanged.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleBookDto extends BaseDto {
    private int id;
    private String min_name;
    private List<BibleChapterDto> chapters;

    public List<BibleChapterDto> getChapters() {
        return chapters;
    }

    public int getId() {
        return id;
    }

    public String getMin_name() {
        return min_name;
    }

    public void setChapters(List<BibleChapterDto> chapters) {
        this.chapters = chapters;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMin_name(String min_name) {
        this.min_name = min_name;
    }
}
