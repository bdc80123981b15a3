/*
 * Holds one calendar entry: a long epochDay, a ctime string, a days string and two ints, ccount
 * and ctype.
 */
package com.calmenia.httplib.dto;

public class BileStudyCalendarDto {

    public int getCcount() {
        return ccount;
    }

    public void setCcount(int ccount) {
        this.ccount = ccount;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public long getEpochDay() {
        return epochDay;
    }

    public void setEpochDay(long epochDay) {
        this.epochDay = epochDay;
    }

    /**
     * epochDay is a long and ctime is a String; they are separate values, and nothing here keeps
     * them in step.
     */
    public long epochDay;
    public String ctime;
    public String days;
    public int ccount;
    public int ctype;
}
