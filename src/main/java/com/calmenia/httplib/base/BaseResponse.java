package com.calmenia.httplib.base;

import java.io.Serializable;

/**
 * 接口返回的外层: {"code":200,"msg":"...","data":...}; data is declared by each subclass with its own type.
 */
public class BaseResponse implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
