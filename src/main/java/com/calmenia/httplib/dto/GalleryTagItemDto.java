/*
 * Describes one gallery tag with an int id, a string-to-string map named iso, and a sort value
 * that defines its natural order.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Map;

public class GalleryTagItemDto extends BaseDto implements Comparable<GalleryTagItemDto> {
    private int id;
    private Map<String, String> iso;
    private int sorts;

    public int getId() {
        return id;
    }

    public Map<String, String> getIso() {
        return iso;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIso(Map<String, String> iso) {
        this.iso = iso;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    /**
     * Subtracts the sort values, so a tag with sort 2 compared with one of sort 7 returns -5 and
     * comes first.
     */
    @Override
    public int compareTo(GalleryTagItemDto another) {
        return this.getSorts()-another.getSorts();
    }
}
