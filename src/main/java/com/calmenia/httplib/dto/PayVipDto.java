/*
 * Pairs a String user id with a long vipetime value as a plain bean, with getters and setters and
 * no logic of its own.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayVipDto extends BaseDto {

    private String userId;

    private long vipetime;

    public String getUserId() {
        return this.userId;
    }

    public long getVipetime() {
        return this.vipetime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipetime(long vipetime) {
        this.vipetime = vipetime;
    }

}
