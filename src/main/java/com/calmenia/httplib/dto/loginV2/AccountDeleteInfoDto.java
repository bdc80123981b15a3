/*
 * Two-field bean holding an int state and a long ctime, both 0 until set. The class assigns no
 * meaning to the state numbers.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

/**
 * State of an account deletion request.
 */
public class AccountDeleteInfoDto extends BaseDto {
    private int state;
    private long ctime;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
