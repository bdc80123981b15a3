/*
 * Holds one shielded user as ignoreId, nickName, icon and a long ctime, each read and set directly
 * with no checks.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A user the signed-in user has shielded.
 */
public class IgnoreDto extends BaseDto {
    private String ignoreId;
    private String nickName;
    private String icon;
    /**
     * ctime stays 0 until it is set. This class does not fix its unit, so any code that formats it
     * must agree on one.
     */
    private long ctime;

    public String getIgnoreId() {
        return ignoreId;
    }

    public void setIgnoreId(String ignoreId) {
        this.ignoreId = ignoreId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
