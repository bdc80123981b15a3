/*
 * Holds one entry of a plan body: a day number, an intro string and a list of PlanItemDto.
 * getItems returns the stored list itself, which is null if never set, so callers must check
 * before iterating.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class MyPlanBodyDto extends BaseDto {


    private int day;
    private String intro;
    private List<PlanItemDto> items;

    public int getDay() {
        return day;
    }

    public String getIntro() {
        return intro;
    }

    public List<PlanItemDto> getItems() {
        return items;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setItems(List<PlanItemDto> items) {
        this.items = items;
    }
}
