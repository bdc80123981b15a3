/*
 * Carries planid, name, cover, intro, days, ucount, sort and ftime as a mutable bean, with no
 * comparison or other logic. Every field starts at 0 or null until set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSquareDto extends BaseDto {


    private String planid;

    private String name;
    private String cover;
    private String intro;
    private int days;
    private long ucount;
    private int sort;

    /**
     * The seven-argument constructor leaves this field out, so it stays 0 until setFtime runs,
     * even on a fully constructed object.
     */
    private long ftime;

    public PlanSquareDto() {
    }

    /**
     * Arguments map in order onto the same-named fields. The ucount passed here is later read back
     * through getuCount.
     */
    public PlanSquareDto(String planid, String name, String cover, String intro, int days, long ucount, int sort) {
        this.planid = planid;
        this.name = name;
        this.cover = cover;
        this.intro = intro;
        this.days = days;
        this.ucount = ucount;
        this.sort = sort;
    }

    public String getCover() {
        return this.cover;
    }

    public int getDays() {
        return this.days;
    }

    public long getFtime() {
        return ftime;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getName() {
        return this.name;
    }

    public String getPlanid() {
        return this.planid;
    }

    public int getSort() {
        return this.sort;
    }

    public long getuCount() {
        return this.ucount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setFtime(long ftime) {
        this.ftime = ftime;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Writes the field ucount; the spelling of this accessor pair differs from the field name.
     */
    public void setuCount(long uCount) {
        this.ucount = uCount;
    }
}
