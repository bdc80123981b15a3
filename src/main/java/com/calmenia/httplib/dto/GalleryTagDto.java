/*
 * Wraps a list of GalleryTagItemDto entries with a long version number, both kept exactly as set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class GalleryTagDto extends BaseDto {
    /**
     * Items keep their arrival order; sort them to apply the sort-value order defined in
     * GalleryTagItemDto.
     */
    private List<GalleryTagItemDto> item;
    private long version;

    public List<GalleryTagItemDto> getItem() {
        return item;
    }

    public long getVersion() {
        return version;
    }

    public void setItem(List<GalleryTagItemDto> item) {
        this.item = item;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
