/*
 * Holds one VoiceListDto as the response payload; setData stores the reference it is given.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VoiceListDto;

public class VoiceListResponse extends BaseResponse {
    private VoiceListDto data;

    public VoiceListDto getData() {
        return data;
    }

    public void setData(VoiceListDto data) {
        this.data = data;
    }
}
