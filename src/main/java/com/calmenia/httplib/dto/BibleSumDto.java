/*
 * Summarises one Bible edition for a listing: names, language, an audios string, the bibleId and a
 * chapter count, plus three int fields. It extends BaseDto and only adds plain storage, and its
 * accessors do no validation.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleSumDto extends BaseDto {

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * chapterNum is held as an int and is not checked against anything, so an unset value reads as
     * 0.
     */
    private int chapterNum;
    private String bibleName;
    private String bibleMin;
    private String language;
    private String audios;
    private String bibleId;
    /**
     * hasAudio, encrypt and hasSum are ints rather than booleans, so any int can be stored; each
     * reads 0 until set.
     */
    private int hasAudio;
    private int encrypt;
    private int hasSum;

    public int getHasSum() {
        return hasSum;
    }

    public void setHasSum(int hasSum) {
        this.hasSum = hasSum;
    }

    public String getAudios() {
        return audios;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public String getBibleId() {
        return bibleId;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBibleMin() {
        return bibleMin;
    }

    public void setBibleMin(String bibleMin) {
        this.bibleMin = bibleMin;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getBibleName() {
        return bibleName;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }
}
