/*
 * Holds a single ReadCountDto as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ReadCountDto;

public class ReadCountResponse extends BaseResponse {
    private ReadCountDto data;

    public ReadCountDto getData() {
        return data;
    }

    public void setData(ReadCountDto data) {
        this.data = data;
    }

    /**
     * Prints data alone via ReadCountDto's toString; nothing inherited from BaseResponse appears,
     * and a null payload gives data=null.
     */
    @Override
    public String toString() {
        return "ReadCountResponse{" +
                "data=" + data +
                '}';
    }
}
