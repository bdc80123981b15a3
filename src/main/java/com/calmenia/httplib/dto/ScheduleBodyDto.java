/*
 * Pairs a day number with a list of ScheduleBibleDto ranges. The list starts as null and is stored
 * and returned by reference.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ScheduleBodyDto extends BaseDto {

    private List<ScheduleBibleDto> bible;
    private int day;

    public List<ScheduleBibleDto> getBible() {
        return this.bible;
    }

    public int getDay() {
        return this.day;
    }

    public void setBible(List<ScheduleBibleDto> bible) {
        this.bible = bible;
    }

    public void setDay(int day) {
        this.day = day;
    }

}
