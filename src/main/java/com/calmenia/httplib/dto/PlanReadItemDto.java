/*
 * Groups a day number, an intro text and a list of PlanReadDto entries. Instances sort with the
 * highest day first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PlanReadItemDto extends BaseDto implements Comparable<PlanReadItemDto> {


    private int day;
    private String intro;
    private List<PlanReadDto> planReadDtoList;

    public PlanReadItemDto() {
    }

    /**
     * The third parameter is stored in planReadDtoList by reference, without copying.
     */
    public PlanReadItemDto(int day, String intro, List<PlanReadDto> planDetailDtoList) {
        this.day = day;
        this.intro = intro;
        this.planReadDtoList = planDetailDtoList;
    }

    public int getDay() {
        return this.day;
    }

    public String getIntro() {
        return this.intro;
    }

    public List<PlanReadDto> getPlanReadDtoList() {
        return planReadDtoList;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPlanReadDtoList(List<PlanReadDto> planReadDtoList) {
        this.planReadDtoList = planReadDtoList;
    }

    @Override
    public int compareTo(PlanReadItemDto o) {
        // Subtracts this day from the other's, which reverses the natural order. Day 2 against day
        // 5 gives 5 - 2 = 3, so day 5 comes before day 2.
        return o.getDay() - this.getDay();
    }




}
