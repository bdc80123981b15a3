/*
 * Wraps a version number and a list of DailyWordItemDto entries. The list is null until set, and
 * sorting it with Collections.sort orders the entries by level.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class DailyWordDto extends BaseDto {
    private int version;

    private List<DailyWordItemDto> item;

    public List<DailyWordItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<DailyWordItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
