/*
 * Holds one carousel entry's long id, icon, title and url as plain fields with getters and
 * setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A carousel entry.
 */
public class CarouselItemsDto extends BaseDto {
    /**
     * id is a long, so it can exceed the int range. A new instance starts with id 0 and with icon,
     * title and url null until they are set.
     */
    private long id;
    private String icon;
    private String title;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
