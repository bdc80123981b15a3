/*
 * Bean with three String fields and one int state, each behind a plain getter and setter with no
 * checks. Unset strings read as null.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

/**
 * A desktop sign-in request read from a QR code.
 */
public class DesktopLoginDto extends BaseDto {
    private String id;
    private String code;
    private String os;
    /**
     * A primitive int that reads as 0 when unset; the allowed values are not defined in this
     * class.
     */
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
