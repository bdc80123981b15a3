package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A date row of a reading plan.
 */
public class MyPlanDateDto extends BaseDto {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
