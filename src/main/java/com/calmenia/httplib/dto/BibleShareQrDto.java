/*
 * Holds two strings, comm and wx, read and written only through plain getters and setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * 预制二维码等资源
 */
public class BibleShareQrDto extends BaseDto {

    private String comm; //普通软件二维码
    private String wx; //小程序二维码

    public String getComm() {
        return comm;
    }

    public String getWx() {
        return wx;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
