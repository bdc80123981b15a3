/*
 * Carries a list of MyCollectDto as the response payload; setData keeps the given list reference
 * itself, so later changes to that list show through getData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyCollectDto;

import java.util.List;

public class MyCollectResponse extends BaseResponse{
    private List<MyCollectDto> data;

    public List<MyCollectDto> getData() {
        return data;
    }

    public void setData(List<MyCollectDto> data) {
        this.data = data;
    }
}
