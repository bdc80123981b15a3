/*
 * Wraps a list of BibleAnnotationDto entries, under the field name item, with one int version for
 * the list as a whole; both are stored and returned unchanged.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleBaseAnnotationDto extends BaseDto {
    private List<BibleAnnotationDto> item;
    private int version;

    public List<BibleAnnotationDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<BibleAnnotationDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
