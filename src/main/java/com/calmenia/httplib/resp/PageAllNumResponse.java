/*
 * Wraps a single PageAllNumDto from the exchange dto package as the payload of this BaseResponse
 * subtype.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.PageAllNumDto;

public class PageAllNumResponse extends BaseResponse {
    private PageAllNumDto data;

    public PageAllNumDto getData() {
        return data;
    }

    public void setData(PageAllNumDto data) {
        this.data = data;
    }
}
