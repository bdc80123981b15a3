/*
 * Holds one string key, a title, and one string for each of the columns CN, TW, EN, MM and TH. Its
 * field names do not follow the codes in LanguageType, which are "ch", "TW", "en" and "mm" and
 * have no TH. Any mapping between the two is not done here, and a missing column stays null.
 */
package com.calmenia.biblevip.data.entity;

public class LanguageEntity {
    public String key;
    public String CN;
    public String TW;
    public String EN;
    public String title;
    public String MM;
    public String TH;

    public String getCN() {
        return CN;
    }

    public String getEN() {
        return EN;
    }

    public String getKey() {
        return key;
    }

    public String getMM() {
        return MM;
    }

    public String getTH() {
        return TH;
    }

    public String getTW() {
        return TW;
    }

    public String getTitle() {
        return title;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMM(String MM) {
        this.MM = MM;
    }

    public void setTH(String TH) {
        this.TH = TH;
    }

    public void setTW(String TW) {
        this.TW = TW;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
