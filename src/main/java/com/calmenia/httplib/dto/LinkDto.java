/*
 * Holds a link's shown text and its url as two strings with getters and setters. Either can be
 * null when unset.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A link inside a message body.
 */
public class LinkDto extends BaseDto {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
