/*
 * Wraps a versioned list of strings, keeping both the int version and the list exactly as set; the
 * list is null until setItem is called.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdeaAuditDto extends BaseDto {
    private List<String> item;
    private int version;

    public List<String> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<String> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
