/*
 * Response type that adds one ZanMeiShiAdDto payload, data, to BaseResponse. data stays null until
 * it is set.
 */
package com.calmenia.httplib.resp.function;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.function.ZanMeiShiAdDto;

public class ZanMeiShiAdResponse extends BaseResponse {

    private ZanMeiShiAdDto data;

    public ZanMeiShiAdDto getData() {
        return data;
    }

    public void setData(ZanMeiShiAdDto data) {
        this.data = data;
    }
}
