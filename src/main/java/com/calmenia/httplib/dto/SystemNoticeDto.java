/*
 * Groups a list of SystemNoticeItemDto notices under an int version.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class SystemNoticeDto  extends BaseDto{
    private int version;
    private List<SystemNoticeItemDto> item;

    public List<SystemNoticeItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<SystemNoticeItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Prints the version and the list. List.toString calls each item's own toString, so every
     * notice's fields are included, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "SystemNoticeDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }
}
