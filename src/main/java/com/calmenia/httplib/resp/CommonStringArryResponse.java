package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

/**
 * Envelope whose data is a list of strings.
 */
public class CommonStringArryResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
