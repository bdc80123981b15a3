/*
 * Holds one feedback record as a plain bean with a text body, a list of FeedBodyDto entries, image
 * strings, a numeric time, an id, a status and a type. Each field is read and replaced through its
 * own accessor, with no checks and no defaults beyond Java's.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class FeedbackDataDto extends BaseDto {
    /**
     * Both lists are kept as the exact references handed to the setters, so later changes a caller
     * makes to those lists show up here. They stay null until set.
     */
    private List<FeedBodyDto> body;
    private String content;
    private long feedTime;
    private long id;
    private List<String> images;
    private int status;
    private int type;

    public List<FeedBodyDto> getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public long getFeedTime() {
        return feedTime;
    }

    public long getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setBody(List<FeedBodyDto> body) {
        this.body = body;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedTime(long feedTime) {
        this.feedTime = feedTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
