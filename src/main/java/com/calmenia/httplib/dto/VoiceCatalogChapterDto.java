/*
 * Holds one chapter entry with a string fs and the ints ft, id and verse, and orders chapters by
 * id so a chapter list can be sorted into id order.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoiceCatalogChapterDto extends BaseDto implements Comparable<VoiceCatalogChapterDto>{
    /**
     * fs
     */
    private String fs;

    /**
     * ft
     */
    private int ft;

    /**
     * id
     */
    private int id;

    /**
     * verse
     */
    private int verse;

    public String getFs() {
        return fs;
    }

    public int getFt() {
        return ft;
    }

    public int getId() {
        return id;
    }

    public int getVerse() {
        return verse;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    @Override
    public int compareTo(VoiceCatalogChapterDto voiceCatalogChapterDto) {
        // Returns this id minus the other's, so chapter 10 against chapter 1 gives 9 and chapter
        // 10 sorts after it; equal ids give 0.
        return getId()-voiceCatalogChapterDto.getId();
    }
}
