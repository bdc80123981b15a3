/*
 * Response type whose payload is a list of MyRecommendDto; the accessors pass the list reference
 * through without copying it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyRecommendDto;

import java.util.List;

public class MyRecommendResponse extends BaseResponse {
    private List<MyRecommendDto> data;

    public List<MyRecommendDto> getData() {
        return data;
    }

    public void setData(List<MyRecommendDto> data) {
        this.data = data;
    }
}
