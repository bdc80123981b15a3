package com.calmenia.biblevip.data.entity;

/**
 * A chapter of an appendix: id and title t.
 */
public class ChaptersEntity {
    private int id;
    private String t;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
