/*
 * Represents one book of a voice catalog: a numeric id, two strings m and n, and its list of
 * VoiceCatalogChapterDto entries, ordered against other books by id.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VoiceCatalogBookDto extends BaseDto implements Comparable<VoiceCatalogBookDto>{
    /**
     * cs
     */
    private List<VoiceCatalogChapterDto> cs;

    /**
     * id
     */
    private int id;

    /**
     * m
     */
    private String m;

    /**
     * n
     */
    private String n;

    /**
     * Returns the stored chapter list itself, in the order it was set, or null if setCs was never
     * called.
     */
    public List<VoiceCatalogChapterDto> getCs() {
        return cs;
    }

    public int getId() {
        return id;
    }

    public String getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public void setCs(List<VoiceCatalogChapterDto> cs) {
        this.cs = cs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setN(String n) {
        this.n = n;
    }

    @Override
    public int compareTo(VoiceCatalogBookDto voiceCatalogBookDto) {
        // Ascending by id: book 2 against book 5 gives -3, placing book 2 first.
        return getId() - voiceCatalogBookDto.getId();
    }
}
