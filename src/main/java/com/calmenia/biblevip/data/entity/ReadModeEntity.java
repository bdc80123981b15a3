package com.calmenia.biblevip.data.entity;

import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * Bundles a styled text builder with a list of strings, an int type and a vid string. The setter
 * stores the SpannableStringBuilder reference it is given, and since that builder is mutable,
 * later edits made through either reference are seen by both.
 */
public class ReadModeEntity {
    public SpannableStringBuilder builder;
    /**
     * May be null until set, since no empty list is created here.
     */
    public List<String> inalicList;
    public int type;
    public String vid;

    public SpannableStringBuilder getBuilder() {
        return builder;
    }

    public List<String> getInalicList() {
        return inalicList;
    }

    public int getType() {
        return type;
    }

    public String getVid() {
        return vid;
    }

    public void setBuilder(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public void setInalicList(List<String> inalicList) {
        this.inalicList = inalicList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
