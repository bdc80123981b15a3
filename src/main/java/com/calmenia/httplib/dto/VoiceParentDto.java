/*
 * Groups a list of VoiceListItemDto entries under a language string, settable either through the
 * two-argument constructor or through the setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VoiceParentDto extends BaseDto {
    private String language;
    private List<VoiceListItemDto> voiceList;

    public VoiceParentDto() {
        super();
    }

    public String getLanguage() {
        return language;
    }

    public List<VoiceListItemDto> getVoiceList() {
        return voiceList;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVoiceList(List<VoiceListItemDto> voiceList) {
        this.voiceList = voiceList;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show up in this object.
     */
    public VoiceParentDto(String language, List<VoiceListItemDto> voiceList) {
        super();
        this.language = language;
        this.voiceList = voiceList;
    }
}
