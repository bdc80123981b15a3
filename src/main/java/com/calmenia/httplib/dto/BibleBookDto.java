/*
 * Pairs an integer version with a list of BibleItemDto entries, set and read as a whole through
 * the accessors; toString prints both, with the list rendered by the list's own toString.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleBookDto extends BaseDto {

    private int version;
    /**
     * Null until setItem is called; getItem returns the stored list itself, so changes made
     * through it change this object's list.
     */
    private List<BibleItemDto> item;

    public List<BibleItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<BibleItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BibleBookDto{" +
                "version=" + version +
                ", item=" + item +
                '}';
    }
}
