/*
 * Wraps one QuestionDiscussDto from the exchange dto package as the payload beside the
 * BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.QuestionDiscussDto;

public class QuestionDiscussResponse extends BaseResponse {
    private QuestionDiscussDto data;

    public QuestionDiscussDto getData() {
        return data;
    }

    public void setData(QuestionDiscussDto data) {
        this.data = data;
    }
}
