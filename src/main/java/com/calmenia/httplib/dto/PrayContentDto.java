/*
 * Holds one entry's long prayId and String userId, a path string, an avatar string, and four ints:
 * listento, plinkLen, tostay and anony. All fields start at 0 or null. Each setter stores its
 * value as given, with no range limits or conversion, so callers decide what each int value means.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PrayContentDto extends BaseDto {

    /**
     * A long id kept separate from the String userId. The two are set independently and never
     * checked against each other.
     */
    private long prayId;

    private String userId;

    private String path;

    private int listento;

    private int plinkLen;

    private int tostay;

    private int anony;

    private String avatar;

    public int getAnony() {
        return this.anony;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getListento() {
        return this.listento;
    }

    public String getPath() {
        return this.path;
    }

    public int getPlinkLen() {
        return this.plinkLen;
    }

    public long getPrayId() {
        return this.prayId;
    }

    public int getTostay() {
        return this.tostay;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAnony(int anony) {
        this.anony = anony;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setListento(int listento) {
        this.listento = listento;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlinkLen(int plinkLen) {
        this.plinkLen = plinkLen;
    }

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public void setTostay(int tostay) {
        this.tostay = tostay;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
