/*
 * Wraps one WeChatPayDto as the response payload beside the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.WeChatPayDto;

public class WeChatPayResponse extends BaseResponse {
    private WeChatPayDto data;

    public WeChatPayDto getData() {
        return data;
    }

    public void setData(WeChatPayDto data) {
        this.data = data;
    }
}
