/*
 * Holds two address strings, andurl and iosurl, an intro string and an int type. Setters store
 * values unchanged and getters return them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SpareHostDto extends BaseDto {
    private String andurl;
    private String intro;
    private String iosurl;
    /**
     * No range is enforced on type, and an instance whose type was never set keeps 0.
     */
    private int type;

    public String getAndurl() {
        return andurl;
    }

    public String getIntro() {
        return intro;
    }

    public String getIosurl() {
        return iosurl;
    }

    public int getType() {
        return type;
    }

    public void setAndurl(String andurl) {
        this.andurl = andurl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIosurl(String iosurl) {
        this.iosurl = iosurl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
