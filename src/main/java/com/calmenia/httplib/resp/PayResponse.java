/*
 * Holds a single PayDto as the response payload beside the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayDto;

public class PayResponse extends BaseResponse {
    private PayDto data;

    public PayDto getData() {
        return data;
    }

    public void setData(PayDto data) {
        this.data = data;
    }
}
