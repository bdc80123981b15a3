/*
 * Wraps one RecommendedAppsDto as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendedAppsDto;

public class RecommendedAppsResponse extends BaseResponse {
    /**
     * Public, so code can read or replace it directly without going through the accessors.
     */
    public RecommendedAppsDto data;

    public RecommendedAppsDto getData() {
        return data;
    }

    public void setData(RecommendedAppsDto data) {
        this.data = data;
    }
}
