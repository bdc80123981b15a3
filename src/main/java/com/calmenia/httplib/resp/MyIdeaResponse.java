/*
 * Holds a list of MyIdeaDto as the response payload; data stays null until setData assigns it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyIdeaDto;

import java.util.List;

public class MyIdeaResponse extends BaseResponse {

    private List<MyIdeaDto> data;

    public List<MyIdeaDto> getData() {
        return data;
    }

    public void setData(List<MyIdeaDto> data) {
        this.data = data;
    }
}
