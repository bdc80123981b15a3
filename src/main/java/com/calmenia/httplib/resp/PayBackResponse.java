/*
 * Holds one PayBackDto as its payload; getData returns null until setData is called.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayBackDto;

public class PayBackResponse extends BaseResponse {
    private PayBackDto data;

    public PayBackDto getData() {
        return data;
    }

    public void setData(PayBackDto data) {
        this.data = data;
    }
}
