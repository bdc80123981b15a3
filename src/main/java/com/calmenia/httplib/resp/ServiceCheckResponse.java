package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ServiceCheckDto;

/**
 * Answer of the open-service check; data is handed on to the web page as JSON.
 */
public class ServiceCheckResponse extends BaseResponse {
    private ServiceCheckDto data;

    public ServiceCheckDto getData() {
        return data;
    }

    public void setData(ServiceCheckDto data) {
        this.data = data;
    }
}
