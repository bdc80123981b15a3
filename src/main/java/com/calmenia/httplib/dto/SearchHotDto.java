/*
 * Carries one hot-search entry (id, iso, key, sorts) and orders entries by sorts, so sorting a
 * list puts the lowest sorts value first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SearchHotDto extends BaseDto implements Comparable<SearchHotDto>{
    private long id;
    private String iso;
    private String key;
    private int sorts;

    public long getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getKey() {
        return key;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    /**
     * Subtracts the ranks: with this at 3 and o at 5, the result is -2, so this goes first. Equal
     * ranks give 0.
     */
    @Override
    public int compareTo(SearchHotDto o) {
        return this.getSorts()-o.getSorts();
    }
}
