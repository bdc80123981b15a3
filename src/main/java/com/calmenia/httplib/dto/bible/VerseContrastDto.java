/*
 * Holds one row of a side-by-side verse comparison: the source Bible by id and name, the verse id,
 * its text and comment, an int type and a showVerse flag. The accessors store and return values
 * unchanged, and toString prints every field on one line.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class VerseContrastDto extends BaseDto {
    private String comment;
    private String text;
    /**
     * No constants for type are defined here, and an unset type reads as 0.
     */
    private int type;
    private String bibleName;
    private int verseId;
    /**
     * showVerse stays false until setShowVerse(true) is called; its getter follows the boolean
     * naming isShowVerse.
     */
    private boolean showVerse;
    private String bibleId;

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getComment() {
        return comment;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getVerseId() {
        return verseId;
    }

    public boolean isShowVerse() {
        return showVerse;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShowVerse(boolean showVerse) {
        this.showVerse = showVerse;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    @Override
    public String toString() {
        return "VerseContrastDto{" +
                "comment='" + comment + '\'' +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", bibleName='" + bibleName + '\'' +
                ", verseId=" + verseId +
                ", showVerse=" + showVerse +
                ", bibleId='" + bibleId + '\'' +
                '}';
    }
}
