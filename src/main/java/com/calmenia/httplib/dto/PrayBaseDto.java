package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A prayer of the prayer room.
 */
public class PrayBaseDto extends BaseDto {
    private long prayId;
    private String content;
    private String title;

    public long getPrayId() {
        return prayId;
    }

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
