/*
 * Holds one RecommendListDto as the payload, a single object here rather than the list
 * MyRecommendResponse carries.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendListDto;

public class RecommendResponse extends BaseResponse {

    private RecommendListDto data;

    public RecommendListDto getData() {
        return data;
    }

    public void setData(RecommendListDto data) {
        this.data = data;
    }
}
