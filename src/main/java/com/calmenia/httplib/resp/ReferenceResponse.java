/*
 * Carries a list of ReferenceDto as the response payload, read and set through getData and
 * setData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ReferenceDto;

import java.util.List;

public class ReferenceResponse extends BaseResponse {

    private List<ReferenceDto> data;

    public List<ReferenceDto> getData() {
        return data;
    }

    public void setData(List<ReferenceDto> data) {
        this.data = data;
    }
}
