/*
 * Carries a daily verse record: text, reference link, book, several image strings, langs, type,
 * title, an id and a long pubTime. Most string fields start as null, but book, content and link
 * have initial values, so an instance whose setters never ran still returns text from those three
 * getters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DailyVerseDto extends BaseDto {
    /**
     * Starts as an empty string rather than null, so callers can read its length without a null
     * check until setBook passes null.
     */
    private String book = "";
    /**
     * Default text, paired with the default reference in link. setContent and setLink replace
     * both.
     */
    private String content = "你的话是我脚前的灯，是我路上的光。";
    private String link = "诗篇 119:105";
    private String simg;
    private String nsimg;
    private String langs;
    private String limg;
    private String nimg;
    private int id;
    private String fimg;
    private String wdimg;
    private String type;
    private String title;
    /**
     * Stored as a long. DailyWordItemDto keeps its pubTime as a String, so moving the value
     * between the two needs a conversion.
     */
    private long pubTime;

    public String getBook() {
        return book;
    }

    public String getContent() {
        return content;
    }

    public String getFimg() {
        return fimg;
    }

    public int getId() {
        return id;
    }

    public String getLangs() {
        return langs;
    }

    public String getLimg() {
        return limg;
    }

    public String getLink() {
        return link;
    }

    public String getNimg() {
        return nimg;
    }

    public String getNsimg() {
        return nsimg;
    }

    public long getPubTime() {
        return pubTime;
    }

    public String getSimg() {
        return simg;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWdimg() {
        return wdimg;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFimg(String fimg) {
        this.fimg = fimg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setLimg(String limg) {
        this.limg = limg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNimg(String nimg) {
        this.nimg = nimg;
    }

    public void setNsimg(String nsimg) {
        this.nsimg = nsimg;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setSimg(String simg) {
        this.simg = simg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWdimg(String wdimg) {
        this.wdimg = wdimg;
    }
}
