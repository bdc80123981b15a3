/*
 * Groups a list of VerseVoiceDto entries with a version held as a long, not an int as in
 * StudyBookDto. The list is stored and returned as given.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VerseVoiceDataDto extends BaseDto {
    private long version;
    private List<VerseVoiceDto> item;

    public List<VerseVoiceDto> getItem() {
        return item;
    }

    public long getVersion() {
        return version;
    }

    public void setItem(List<VerseVoiceDto> item) {
        this.item = item;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
