/*
 * Describes one chapter of a catalog: an id, a list of ChapterTitleDto entries, a verse count and
 * a statistics string. Instances order by ascending id.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * 章目录
 */
public class CatalogVerseDto extends BaseDto implements Comparable<CatalogVerseDto> {
    private int id;
    private List<ChapterTitleDto> ts;
    private int verse;
    private String statistics;

    public int getId() {
        return id;
    }

    /**
     * Turns the literal text "null" into an empty string. A field that really is null is still
     * returned as null.
     */
    public String getStatistics() {
        return "null".equals(statistics) ? "" : statistics;
    }

    public List<ChapterTitleDto> getTs() {
        return ts;
    }

    public int getVerse() {
        return verse;
    }

    /**
     * Reads the same verse field as getVerse, and setVerses writes it, so both property names
     * share one value.
     */
    public int getVerses() {
        return verse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public void setTs(List<ChapterTitleDto> ts) {
        this.ts = ts;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    public void setVerses(int verse) {
        this.verse = verse;
    }

    @Override
    public int compareTo(CatalogVerseDto o) {
        return getId() - o.getId();
    }
}
