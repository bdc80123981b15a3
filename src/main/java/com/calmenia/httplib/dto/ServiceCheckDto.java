/*
 * Carries two int values, authMode and authPhone, plus an icon string and a name, with no checks:
 * setters store what they get and getters return it.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ServiceCheckDto extends BaseDto {
    /**
     * Unset int fields keep Java's default of 0, so 0 cannot be told apart from a value that was
     * never supplied.
     */
    private int authMode;
    private int authPhone;
    private String icon;
    private String name;

    public int getAuthMode() {
        return authMode;
    }

    public int getAuthPhone() {
        return authPhone;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setAuthPhone(int authPhone) {
        this.authPhone = authPhone;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
