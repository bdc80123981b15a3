package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

/**
 * Envelope whose data is a number; callers treat 1 as done.
 */
public class CommonResponse extends BaseResponse {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
