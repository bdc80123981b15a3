/*
 * Wraps a list of VoiceListItemDto entries with a long version number, both stored and returned
 * unchanged by plain accessors.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VoiceListDto extends BaseDto {
    /**
     * item
     */
    private List<VoiceListItemDto> item;

    /**
     * version
     */
    private long version;

    public List<VoiceListItemDto> getItem() {
        return item;
    }

    /**
     * version is a primitive long and reads 0 when never set.
     */
    public long getVersion() {
        return version;
    }

    public void setItem(List<VoiceListItemDto> item) {
        this.item = item;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
