package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

/**
 * A desktop sign-in request read from a QR code.
 */
public class DesktopLoginDto extends BaseDto {
    private String id;
    private String code;
    private int os;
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

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
