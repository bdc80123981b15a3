/*
 * One verse row for reading, filled field by field by queryVerses from the bible table, plus
 * display fields that it leaves unset.
 */
package com.calmenia.biblevip.data.entity;

public class BibleReadEntity {
    /**
     * These eleven fields match, in order, the columns that queryVerses selects.
     */
    public String verse_key;
    public String key_index;
    public String page_index;
    public String page_lr;
    public String bn;
    public String bnm;
    public String tab;
    public String txt;
    public String content;
    /**
     * cid and vid come back from getString as text, so chapter and verse numbers are held as
     * strings, not ints.
     */
    public String cid;
    public String vid;
    /**
     * Not a selected column; queryVerses writes the requested book number into it as a string.
     */
    public String bid;
    /**
     * title and subtitle are not set by queryVerses and stay null unless a caller sets them.
     */
    public String title;
    public String subtitle;
    /**
     * Starts at 0 for every new entity; queryVerses never changes it.
     */
    public int tag =0;

    public String getBid() {
        return bid;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getKey_index() {
        return key_index;
    }

    public String getPage_index() {
        return page_index;
    }

    public String getPage_lr() {
        return page_lr;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTab() {
        return tab;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt() {
        return txt;
    }

    public String getVerse_key() {
        return verse_key;
    }

    public String getVid() {
        return vid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setKey_index(String key_index) {
        this.key_index = key_index;
    }

    public void setPage_index(String page_index) {
        this.page_index = page_index;
    }

    public void setPage_lr(String page_lr) {
        this.page_lr = page_lr;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setVerse_key(String verse_key) {
        this.verse_key = verse_key;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
