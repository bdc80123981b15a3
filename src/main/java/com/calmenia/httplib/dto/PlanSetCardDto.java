/*
 * Holds a long dayTimeMill, a dayText string and an int statue as plain bean properties. Nothing
 * here derives dayText from dayTimeMill or keeps the two in step.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSetCardDto extends BaseDto {

    private long dayTimeMill;
    private int statue;
    private String dayText;

    public String getDayText() {
        return this.dayText;
    }

    public long getDayTimeMill() {
        return this.dayTimeMill;
    }

    public int getStatue(){
        return this.statue;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public void setDayTimeMill(long dayTimeMill) {
        this.dayTimeMill = dayTimeMill;
    }

    public void setStatue(int statue){
        this.statue = statue;
    }


}
