/*
 * Holds a single VerseVoiceDataDto as the payload beside the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VerseVoiceDataDto;

public class VerseVoiceResponse extends BaseResponse {

    private VerseVoiceDataDto data;

    public VerseVoiceDataDto getData() {
        return data;
    }

    public void setData(VerseVoiceDataDto data) {
        this.data = data;
    }
}
