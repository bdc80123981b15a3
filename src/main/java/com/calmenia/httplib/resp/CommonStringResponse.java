/*
 * Envelope with String data and a toString for logs that combines the base class's code and
 * message with the data.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

/**
 * Envelope whose data is a plain string.
 */
public class CommonStringResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Wraps msg and data in quotes, so a null prints as 'null' and an empty value as ''.
        return "CommonStringResponse{code=" + getCode() + ", msg='" + getMsg() + "', data='" + data + "'}";
    }
}
