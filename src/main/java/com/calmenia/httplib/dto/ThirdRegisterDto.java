/*
 * Holds a third-party profile: a string id, an int type, name, icon, an int sex, city, province,
 * country and a sign string, each behind a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Profile from a third-party sign-in (QQ, WeChat, Google) used to register or bind.
 */
public class ThirdRegisterDto extends BaseDto {
    /**
     * type sits beside id, and nothing here ties one to the other, so callers must set both.
     */
    private String id;
    private int type;
    private String name;
    private String icon;
    /**
     * sex is an int that starts at 0, and this class enforces no set of allowed values.
     */
    private int sex;
    /**
     * city, province and country are separate strings copied as given, with no check that they fit
     * together.
     */
    private String city;
    private String province;
    private String country;
    private String sign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
