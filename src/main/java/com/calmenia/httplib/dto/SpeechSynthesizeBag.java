/*
 * Pairs a text with an utteranceId string so both travel as one object. Neither value is checked
 * or changed on the way through.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SpeechSynthesizeBag extends BaseDto {
    private String text;
    private String utteranceId;

    public String getText() {
        return text;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
