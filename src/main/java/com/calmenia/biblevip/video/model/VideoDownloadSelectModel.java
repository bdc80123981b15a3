/*
 * Describes one entry in a download selection list: its title, position, URL, size label and flags
 * for downloaded, selected and enabled. Only url, selected and sizeText have setters; the other
 * values come from the constructor or the public fields.
 */
package com.calmenia.biblevip.video.model;

public class VideoDownloadSelectModel {

    /**
     * This default is always overwritten, because the class declares a single constructor and that
     * constructor assigns enabled from its argument.
     */
    public boolean enabled = true;

    public String title;
    public boolean downloaded = false;
    public boolean selected = false;
    public String sizeText;
    public int index;
    public String url;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSizeText() {
        return sizeText;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    /**
     * Copies the title, index and three flags, and sets sizeText to "0M" until setSizeText
     * replaces it. url stays null until setUrl is called.
     */
    public VideoDownloadSelectModel(String title, int index, boolean downloaded, boolean selected, boolean enabled) {
        this.title = title;
        this.index = index;
        this.downloaded = downloaded;
        this.selected = selected;
        this.enabled = enabled;
        sizeText = "0M";
    }
}
