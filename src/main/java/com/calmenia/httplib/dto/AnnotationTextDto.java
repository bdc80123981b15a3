/*
 * Pairs an int type with a text string. The two-argument constructor fills both at once, while the
 * empty one leaves type at 0 and text null until the setters run.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A piece of annotation text with its markup rule type.
 */
public class AnnotationTextDto extends BaseDto {
    private int type;
    private String text;

    public AnnotationTextDto() {
    }

    public AnnotationTextDto(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
