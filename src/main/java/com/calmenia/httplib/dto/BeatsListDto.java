/*
 * Carries an int id, two ints, a String named vs, and two texts, title and comment, with one
 * getter and one setter for each field.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A bible-beats list row: book, chapter, verses, title and comment.
 */
public class BeatsListDto extends BaseDto {
    /**
     * A fresh instance has id 0 and every string null. No setter trims, checks or rejects its
     * value, so blank or null titles pass through as given.
     */
    private int id;
    private int b;
    private int c;
    private String vs;
    private String title;
    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
