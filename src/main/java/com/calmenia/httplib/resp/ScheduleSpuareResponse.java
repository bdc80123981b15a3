/*
 * Holds a single ScheduleDto as the payload added to the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ScheduleDto;

public class ScheduleSpuareResponse extends BaseResponse {
    private ScheduleDto data;

    public ScheduleDto getData() {
        return data;
    }

    public void setData(ScheduleDto data) {
        this.data = data;
    }

    /**
     * Returns only the data field rendered by ScheduleDto's toString; null data prints as
     * data=null and inherited fields are left out.
     */
    @Override
    public String toString() {
        return "ScheduleSpuareResponse{" +
                "data=" + data +
                '}';
    }
}
