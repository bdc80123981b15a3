/*
 * Same shape as BibleBookDto but holds BibleV2ItemDto entries, does not extend BaseDto and has no
 * toString override.
 */
package com.calmenia.httplib.dto;

import java.util.List;

public class BibleBookV2Dto{

    private int version;
    private List<BibleV2ItemDto> item;

    public List<BibleV2ItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<BibleV2ItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
