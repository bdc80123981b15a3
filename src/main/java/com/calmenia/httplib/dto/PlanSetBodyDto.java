/*
 * Bundles a day number and an intro text with two lists, one of PlanAddDto and one of PlanItemDto.
 * The two lists are separate properties, and nothing links or matches their entries.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PlanSetBodyDto extends BaseDto {

    private int day;
    private String intro;
    /**
     * Both lists stay null until their setters run, since no constructor or initializer creates
     * them.
     */
    private List<PlanAddDto> dtoList;
    private List<PlanItemDto> items;

    public int getDay() {
        return this.day;
    }

    public List<PlanAddDto> getDtoList(){
        return dtoList;
    }

    public String getIntro() {
        return this.intro;
    }

    public List<PlanItemDto> getItems() {
        return this.items;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDtoList(List<PlanAddDto> dtoList){
        this.dtoList = dtoList;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setItems(List<PlanItemDto> items) {
        this.items = items;
    }

}
