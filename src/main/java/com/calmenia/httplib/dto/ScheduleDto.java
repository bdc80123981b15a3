/*
 * Wraps a list of ScheduleItemDto entries with an int version number.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ScheduleDto extends BaseDto {

    private List<ScheduleItemDto> item;
    private int version;

    public List<ScheduleItemDto> getItem() {
        return this.item;
    }

    public int getVersion() {
        return this.version;
    }

    public void setItem(List<ScheduleItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // String concatenation calls the list's own toString, so each element prints through its
        // toString, and a null list prints as item=null.
        return "ScheduleDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }
}
