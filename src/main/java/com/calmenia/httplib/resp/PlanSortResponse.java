/*
 * Carries a list of PlanSortDto as the payload added to the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanSortDto;

import java.util.List;

public class PlanSortResponse extends BaseResponse {
    private List<PlanSortDto> data;

    public List<PlanSortDto> getData() {
        return data;
    }

    public void setData(List<PlanSortDto> data) {
        this.data = data;
    }
}
