/*
 * Stores one content record as ten independent fields, each with a plain getter and setter that
 * keep and return the value exactly as given.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeContentDto extends BaseDto {

    private String title;
    private int b;
    private String bn;
    private String bnm;
    private int c;
    private int v;
    private String t;
    /**
     * Content, comment and link are separate Strings with no checks; a null or empty value is
     * stored and returned unchanged, so any test for missing text falls to the caller.
     */
    private String content;
    private String comment;
    /**
     * Held as a plain String; nothing here parses it or checks its form.
     */
    private String link;

    public int getB() {
        return b;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public int getC() {
        return c;
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getT() {
        return t;
    }

    public String getTitle() {
        return title;
    }

    public int getV() {
        return v;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setV(int v) {
        this.v = v;
    }
}
