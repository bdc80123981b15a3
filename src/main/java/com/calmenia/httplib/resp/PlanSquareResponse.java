/*
 * Holds a list of PlanSquareDto as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanSquareDto;

import java.util.List;

public class PlanSquareResponse extends BaseResponse {
    private List<PlanSquareDto> data;

    public List<PlanSquareDto> getData() {
        return data;
    }

    public void setData(List<PlanSquareDto> data) {
        this.data = data;
    }

    /**
     * Shows only the list, rendered through the list's own toString; inherited fields are omitted
     * and a null list prints as data=null.
     */
    @Override
    public String toString() {
        return "PlanSquareResponse{" +
                "data=" + data +
                '}';
    }
}
