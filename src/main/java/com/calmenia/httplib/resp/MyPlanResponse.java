/*
 * Pairs the BaseResponse members with a list of MyPlanDto, read and written only through getData
 * and setData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.List;

public class MyPlanResponse extends BaseResponse {
    private List<MyPlanDto> data;

    public List<MyPlanDto> getData() {
        return data;
    }

    public void setData(List<MyPlanDto> data) {
        this.data = data;
    }
}
