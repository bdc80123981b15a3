package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * One plan of the schedule square: its days, each with the passages read that day.
 */
public class ScheduleItemDto extends BaseDto {

    private List<ScheduleBodyDto> body;

    public List<ScheduleBodyDto> getBody() {
        return body;
    }

    public void setBody(List<ScheduleBodyDto> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ScheduleItemDto{" +
                "body=" + body +
                '}';
    }
}
