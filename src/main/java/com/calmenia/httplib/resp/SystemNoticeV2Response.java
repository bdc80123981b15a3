/*
 * Holds one SystemNoticeV2Dto as the payload, a separate type from the one SystemNoticeResponse
 * carries.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SystemNoticeV2Dto;

public class SystemNoticeV2Response extends BaseResponse {

    private SystemNoticeV2Dto data;

    public SystemNoticeV2Dto getData() {
        return data;
    }

    public void setData(SystemNoticeV2Dto data) {
        this.data = data;
    }

    /**
     * Prints only data via SystemNoticeV2Dto's toString; a null payload shows data=null and
     * inherited fields do not appear.
     */
    @Override
    public String toString() {
        return "SystemNoticeV2Response{" +
                "data=" + data +
                '}';
    }
}
