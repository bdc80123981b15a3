/*
 * Holds a single MyPlanDto, the same type MyPlanResponse carries as a list, as this response's
 * payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyPlanDto;

public class PlanDataResponse extends BaseResponse {
    private MyPlanDto data;

    public MyPlanDto getData() {
        return data;
    }

    public void setData(MyPlanDto data) {
        this.data = data;
    }
}
