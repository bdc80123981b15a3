/*
 * Wraps a versioned list of FindfontsItemDto entries, keeping the int version and the list exactly
 * as given; the list stays null until setItem is called.
 */
package com.calmenia.httplib.dto;

import java.util.List;

public class FindfontsDto {
    private List<FindfontsItemDto> item;
    private int version;

    public List<FindfontsItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<FindfontsItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
