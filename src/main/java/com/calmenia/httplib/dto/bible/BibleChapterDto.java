/*
 * Holds one chapter's int id and its verse list, the bottom level of the BibleAllDto book tree.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleChapterDto  extends BaseDto {
    private int id;
    /**
     * The field is named verse, while its accessors are getVerses and setVerses; both of them
     * reach this same list.
     */
    private List<VersesDto> verse;

    public int getId() {
        return id;
    }

    public List<VersesDto> getVerses() {
        return verse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVerses(List<VersesDto> verses) {
        this.verse = verses;
    }

    @Override
    public String toString() {
        return "BibleChapterDto{" +
                "id=" + id +
                ", verse=" + verse +
                '}';
    }
}
