/*
 * Holds one catalog chapter: an int id, a statistics string and a verse count.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class ChapterDto extends BaseDto {
    private int id;
    private int verses;
    private String statistics;
    private int verse;

    public int getId() {
        return id;
    }

    public String getStatistics() {
        return statistics;
    }

    public int getVerse() {
        return verse;
    }

    /**
     * Reads the verse field, the same one getVerse reads; setVerses likewise writes verse, so both
     * setters overwrite a single value.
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

    public void setVerse(int verse) {
        this.verse = verse;
    }

    public void setVerses(int verses) {
        this.verse = verses;
    }
}
