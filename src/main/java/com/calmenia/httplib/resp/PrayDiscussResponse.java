/*
 * Holds one PrayDiscussDto from the exchange dto package as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.PrayDiscussDto;

public class PrayDiscussResponse extends BaseResponse {
    private PrayDiscussDto data;

    public PrayDiscussDto getData() {
        return data;
    }

    public void setData(PrayDiscussDto data) {
        this.data = data;
    }
}
