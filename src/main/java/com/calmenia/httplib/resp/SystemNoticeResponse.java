/*
 * Wraps one SystemNoticeDto as the response payload, with getData, setData and a toString over it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SystemNoticeDto;

public class SystemNoticeResponse extends BaseResponse {
    private SystemNoticeDto data;

    public SystemNoticeDto getData() {
        return data;
    }

    /**
     * Shows data only, through SystemNoticeDto's toString; null data prints as data=null and
     * inherited fields are omitted.
     */
    @Override
    public String toString() {
        return "SystemNoticeResponse{" +
                "data=" + data +
                '}';
    }

    public void setData(SystemNoticeDto data) {
        this.data = data;
    }
}
