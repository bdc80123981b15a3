/*
 * Carries a list of IdeaAllDto as its payload, on top of the fields and methods inherited from
 * BaseResponse.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaAllDto;

import java.util.List;

public class MyIdeaListResponse extends BaseResponse {
    private List<IdeaAllDto> data;

    public List<IdeaAllDto> getData() {
        return data;
    }

    public void setData(List<IdeaAllDto> data) {
        this.data = data;
    }
}
