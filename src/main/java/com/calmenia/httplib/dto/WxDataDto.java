/*
 * Bean for an OAuth token answer, holding four String fields and one int, each behind a plain
 * getter and setter. There is no logic between setting and reading a value.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * WeChat OAuth token answer.
 */
public class WxDataDto extends BaseDto {
    private String access_token;
    private String openid;
    private String refresh_token;
    private String unionid;
    /**
     * A primitive int, so an answer without this value reads as 0 rather than null. The unit is
     * not fixed by this class.
     */
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
