/*
 * Holds a day, month and year as ints, plus an int f. The three-argument constructor fills the
 * date parts and leaves f at 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A day cell of the calendar pickers; f marks the cell (set by the caller).
 */
public class DateChooseDto extends BaseDto {
    /**
     * No range check is made, so a day of 31 in a shorter month, or any month value at all, is
     * stored as given. Whether month counts from 0 or 1 is left to the caller.
     */
    private int date;
    private int month;
    private int year;
    private int f;

    public DateChooseDto() {
    }

    public DateChooseDto(int date, int month, int year) {
        this.date = date;
        this.month = month;
        this.year = year;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getF() {
        return f;
    }

    public void setF(int f) {
        this.f = f;
    }
}
