/*
 * Records a start and an end position, each as a day plus three int parts (B, C and verse), along
 * with a hasVerse flag, an int p and an isClickEnd flag. Every field keeps its Java default of 0
 * or false until set, and the one-argument constructor fills only p. The class does no checking
 * between start and end values, so callers must keep the end not before the start themselves.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanAddDto extends BaseDto {

    private int startDay;
    private int startB;
    private int startC;
    private int startVerse;
    private int endDay;
    private int endB;
    private int endC;
    private int endVerse;
    private boolean hasVerse;
    private int p;
    private boolean isClickEnd;

    public PlanAddDto() {
    }

    public PlanAddDto(int p) {
        this.p = p;
    }

    public int getEndB() {
        return endB;
    }

    public int getEndC() {
        return endC;
    }

    public int getEndDay() {
        return endDay;
    }

    public int getEndVerse() {
        return endVerse;
    }

    public int getP() {
        return p;
    }

    public int getStartB() {
        return startB;
    }

    public int getStartC() {
        return startC;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getStartVerse() {
        return startVerse;
    }

    /**
     * The getter is isClickEnd and the setter is setClickEnd. Under JavaBeans naming, tools that
     * derive property names from accessors therefore see a property called clickEnd, not
     * isClickEnd.
     */
    public boolean isClickEnd() {
        return isClickEnd;
    }

    public boolean isHasVerse() {
        return hasVerse;
    }

    public void setClickEnd(boolean clickEnd) {
        isClickEnd = clickEnd;
    }

    public void setEndB(int endB) {
        this.endB = endB;
    }

    public void setEndC(int endC) {
        this.endC = endC;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setEndVerse(int endVerse) {
        this.endVerse = endVerse;
    }

    public void setHasVerse(boolean hasVerse) {
        this.hasVerse = hasVerse;
    }

    public void setP(int p) {
        this.p = p;
    }

    public void setStartB(int startB) {
        this.startB = startB;
    }

    public void setStartC(int startC) {
        this.startC = startC;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartVerse(int startVerse) {
        this.startVerse = startVerse;
    }

    @Override
    public String toString() {
        // For a fresh object this prints PlanAddDto{startDay=0, ..., hasVerse=false}. It leaves
        // out p and isClickEnd, so two objects that differ only in those fields print the same.
        return "PlanAddDto{" +
                "startDay=" + startDay +
                ", startB=" + startB +
                ", startC=" + startC +
                ", startVerse=" + startVerse +
                ", endDay=" + endDay +
                ", endB=" + endB +
                ", endC=" + endC +
                ", endVerse=" + endVerse +
                ", hasVerse=" + hasVerse +
                '}';
    }
}
