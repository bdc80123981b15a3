/*
 * Response whose payload is a list of PlanCollectDto, kept in a private field reached through
 * getData and setData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanCollectDto;

import java.util.List;

public class PlanCollectResponse extends BaseResponse {
    private List<PlanCollectDto> data;

    public List<PlanCollectDto> getData() {
        return data;
    }

    public void setData(List<PlanCollectDto> data) {
        this.data = data;
    }
}
