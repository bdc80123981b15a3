/*
 * Holds four strings, sid, content, unicode_original and fhl_original. They are filled either all
 * at once by the four-argument constructor or one by one through setters after the empty
 * constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StrongNameDto extends BaseDto {
    private String sid;
    private String content;
    private String unicode_original;
    private String fhl_original;

    /**
     * Arguments are assigned in parameter order with no null or emptiness checks.
     */
    public StrongNameDto(String sid, String content, String unicode_original, String fhl_original) {
        this.sid = sid;
        this.content = content;
        this.unicode_original = unicode_original;
        this.fhl_original = fhl_original;
    }

    public StrongNameDto() {

    }

    public String getContent() {
        return content;
    }

    public String getFhl_original() {
        return fhl_original;
    }

    public String getSid() {
        return sid;
    }

    public String getUnicode_original() {
        return unicode_original;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFhl_original(String fhl_original) {
        this.fhl_original = fhl_original;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUnicode_original(String unicode_original) {
        this.unicode_original = unicode_original;
    }

    /**
     * Lists the four fields in declaration order, each wrapped in single quotes, so a null field
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "StrongNameDto{" +
                "sid='" + sid + '\'' +
                ", content='" + content + '\'' +
                ", unicode_original='" + unicode_original + '\'' +
                ", fhl_original='" + fhl_original + '\'' +
                '}';
    }
}
