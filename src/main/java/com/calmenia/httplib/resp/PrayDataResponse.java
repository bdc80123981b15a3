/*
 * Carries a list of PrayBaseDto as the payload of this BaseResponse subtype; data is null until
 * assigned.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PrayBaseDto;

import java.util.List;

public class PrayDataResponse extends BaseResponse {
    private List<PrayBaseDto> data;

    public List<PrayBaseDto> getData() {
        return data;
    }

    public void setData(List<PrayBaseDto> data) {
        this.data = data;
    }
}
