/*
 * Wraps one PayVipDto as the payload; the accessors store and return the same reference.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayVipDto;

public class PayVipResponse extends BaseResponse {
    private PayVipDto data;

    public PayVipDto getData() {
        return data;
    }

    public void setData(PayVipDto data) {
        this.data = data;
    }
}
