package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

/**
 * Envelope whose data is a long, such as a new record id or a count.
 */
public class CommonLongResponse extends BaseResponse {
    private long data;

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }
}
