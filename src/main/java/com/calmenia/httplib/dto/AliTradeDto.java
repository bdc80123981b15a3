/*
 * Holds the fields of an Alipay trade result as plain strings. Each field is read and written
 * through a matching getter and setter, with no checks.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Alipay trade answer.
 */
public class AliTradeDto extends BaseDto {
    /**
     * code is a String here, unlike the int code in BaseResponse, so comparisons must use equals
     * rather than ==.
     */
    private String code;
    private String msg;
    private String out_trade_no;
    private String trade_no;
    /**
     * The amount stays text. Nothing here parses or rounds it, so a caller that needs arithmetic
     * must convert it first.
     */
    private String total_amount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }
}
