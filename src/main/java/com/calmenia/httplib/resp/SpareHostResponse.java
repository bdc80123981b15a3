/*
 * Holds one SpareHostDto as the payload of this BaseResponse subtype.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SpareHostDto;

public class SpareHostResponse extends BaseResponse {
    private SpareHostDto data;

    public SpareHostDto getData() {
        return data;
    }

    public void setData(SpareHostDto data) {
        this.data = data;
    }
}
