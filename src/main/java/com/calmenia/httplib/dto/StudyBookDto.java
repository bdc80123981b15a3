/*
 * Wraps a list of StudyBookItemDto entries together with an int version. The list is stored as
 * given and stays null until a setter supplies one.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class StudyBookDto extends BaseDto {
    private List<StudyBookItemDto> item;
    private int version;

    public List<StudyBookItemDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<StudyBookItemDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
