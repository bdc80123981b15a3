package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ServiceCheckDto;

/**
 * Answer of the open-service check; data is handed on to the web page as JSON.
 */
public class ServiceCheckResponse extends BaseResponse {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
