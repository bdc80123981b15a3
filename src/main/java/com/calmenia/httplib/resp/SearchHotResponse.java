/*
 * Carries a list of SearchHotDto as the response payload; the accessors keep the caller's list
 * reference as is.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SearchHotDto;

import java.util.List;

public class SearchHotResponse extends BaseResponse {
    private List<SearchHotDto> data;

    public List<SearchHotDto> getData() {
        return data;
    }

    public void setData(List<SearchHotDto> data) {
        this.data = data;
    }
}
