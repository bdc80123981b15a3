package com.calmenia.biblevip.data.entity;

/**
 * An entry of the web page share/more sheet: icon resource and label.
 */
public class ShareMoreEntity {
    private int iconId;
    private String name;

    public ShareMoreEntity() {
    }

    public ShareMoreEntity(int iconId, String name) {
        this.iconId = iconId;
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
