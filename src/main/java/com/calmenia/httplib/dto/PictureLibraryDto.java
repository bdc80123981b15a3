/*
 * Wraps a list of GalleryDto items with an int version number. The list reference is stored and
 * returned as given, not copied, and stays null until setItem runs.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PictureLibraryDto extends BaseDto {

    private List<GalleryDto> item;

    private int version;

    public List<GalleryDto> getItem() {
        return this.item;
    }

    public int getVersion() {
        return this.version;
    }

    public void setItem(List<GalleryDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }


}
