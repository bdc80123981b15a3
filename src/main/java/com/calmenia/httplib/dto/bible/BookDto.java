/*
 * Holds one catalog book: an int id, full and short names, a statistics string and its chapters as
 * ChapterDto entries. BookTypeDto groups these books.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BookDto extends BaseDto {
    private int id;
    private String name;
    private String name_min;
    private String statistics;
    private List<ChapterDto> chapters;
    public List<ChapterDto> getChapters() {
        return chapters;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getName_min() {
        return name_min;
    }

    /**
     * Returns an empty string in place of null, so callers can show or concatenate the value
     * without a check. A book whose statistics were never set yields "" here, while
     * ChapterDto.getStatistics would return null.
     */
    public String getStatistics() {
        if (statistics == null) return "";
        return statistics;
    }

    public void setChapters(List<ChapterDto> chapters) {
        this.chapters = chapters;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_min(String name_min) {
        this.name_min = name_min;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }
}
