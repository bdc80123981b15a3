/*
 * Holds one search hit as three strings, key, title and body. Each has a getter and setter with no
 * checks, and unset fields read as null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A dictionary search hit.
 */
public class DictionarySearchDto extends BaseDto {
    private String key;
    private String title;
    private String body;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
