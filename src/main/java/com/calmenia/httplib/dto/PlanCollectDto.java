/*
 * Pairs a long id with a String planid. They start as 0 and null and change only through the
 * setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanCollectDto extends BaseDto {

    private long id;
    private String planid;

    public long getId() {
        return this.id;
    }

    public String getPlanid() {
        return this.planid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

}
