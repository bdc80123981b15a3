package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

/**
 * Envelope read through a TypeToken, so data takes the type the caller names.
 */
public class VideoCommonResponse<T> extends BaseResponse {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
