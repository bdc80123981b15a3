/*
 * Holds a list of PrayDto from the exchange dto package as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.PrayDto;

import java.util.List;

public class PrayResponse extends BaseResponse {

    private List<PrayDto> data;

    public List<PrayDto> getData() {
        return data;
    }

    public void setData(List<PrayDto> data) {
        this.data = data;
    }
}
