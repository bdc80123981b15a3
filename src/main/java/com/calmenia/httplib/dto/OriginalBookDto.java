/*
 * Holds a chapterId, a nameMin and a list of verseId values, all as strings rather than numbers.
 * getVerseId returns the stored list itself, which is null until setVerseId is called, so callers
 * must check before iterating.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class OriginalBookDto extends BaseDto{
    private String chapterId;
    private String nameMin;
    private List<String> verseId;

    public String getChapterId() {
        return chapterId;
    }

    public String getNameMin() {
        return nameMin;
    }

    public List<String> getVerseId() {
        return verseId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public void setVerseId(List<String> verseId) {
        this.verseId = verseId;
    }
}
