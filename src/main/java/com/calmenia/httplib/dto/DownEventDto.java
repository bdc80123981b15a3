/*
 * Reports state for one string id: whether it has finished and a percent value, with a toString
 * that prints all three fields. The constructor and setters set hasDone and downPercent
 * independently, and nothing here makes hasDone true when downPercent reaches 100.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DownEventDto extends BaseDto {
    private String id;
    private boolean hasDone;
    private int downPercent;

    @Override
    public String toString() {
        return "DownEventDto{" +
                "id='" + id + '\'' +
                ", hasDone=" + hasDone +
                ", downPercent=" + downPercent +
                '}';
    }

    public int getDownPercent() {
        return downPercent;
    }

    public String getId() {
        return id;
    }

    /**
     * This boolean getter is named isHasDone, after the field hasDone.
     */
    public boolean isHasDone() {
        return hasDone;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public void setHasDone(boolean hasDone) {
        this.hasDone = hasDone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DownEventDto(String id, boolean hasDone, int downPercent) {
        this.id = id;
        this.hasDone = hasDone;
        this.downPercent = downPercent;
    }

    public DownEventDto() {
    }

}
