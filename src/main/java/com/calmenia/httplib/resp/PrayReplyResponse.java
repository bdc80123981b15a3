/*
 * Reuses IdeaReplyDto for its list payload rather than a type of its own, beside the BaseResponse
 * members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaReplyDto;

import java.util.List;

public class PrayReplyResponse extends BaseResponse {
    private List<IdeaReplyDto> data;

    public List<IdeaReplyDto> getData() {
        return data;
    }

    public void setData(List<IdeaReplyDto> data) {
        this.data = data;
    }
}
