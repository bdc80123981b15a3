/*
 * Pairs an int type with string content. The constructor with both arguments sets them together;
 * with the empty constructor, type stays 0 until setType is called.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A piece of a message body: type 0 text, 1 image, 2 link.
 */
public class BodyDto extends BaseDto {
    private int type;
    private String content;

    public BodyDto() {
    }

    public BodyDto(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
