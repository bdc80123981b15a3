/*
 * Carries a list of PayLinkDto as the response payload, unlike PayResponse, which carries a single
 * PayDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayLinkDto;

import java.util.List;

public class PayLinkResponse extends BaseResponse {
    private List<PayLinkDto> data;

    public List<PayLinkDto> getData() {
        return data;
    }

    public void setData(List<PayLinkDto> data) {
        this.data = data;
    }
}
