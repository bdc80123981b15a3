/*
 * Holds a bible string, a list of content strings, a shareContent string and a title, all stored
 * exactly as given and returned unchanged.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ShareContrastDto  extends BaseDto{
    private String bible;
    private List<String> contents;
    private String shareContent;
    private String title;

    public String getBible() {
        return bible;
    }

    public List<String> getContents() {
        return contents;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setBible(String bible) {
        this.bible = bible;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show up through
     * getContents. A null list is stored as null.
     */
    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
