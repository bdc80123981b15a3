/*
 * Holds one gallery image as a long id and a url string, each with a getter and setter. When
 * unset, id is 0 and url is null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * An image of a gallery.
 */
public class GalleryItemDto extends BaseDto {
    private long id;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
