/*
 * Response envelope whose data is a list of QuestionDto. The list stays null until set, so callers
 * check for null before reading it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import java.util.List;

/**
 * A page of community questions.
 */
public class QuestionResponse extends BaseResponse {
    private List<QuestionDto> data;

    public List<QuestionDto> getData() {
        return data;
    }

    public void setData(List<QuestionDto> data) {
        this.data = data;
    }
}
