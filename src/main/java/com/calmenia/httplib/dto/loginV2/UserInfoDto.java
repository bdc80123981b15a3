/*
 * Holds a user's profile as sixteen properties with plain getters and setters and no logic between
 * them. Ten are strings, two are longs (registerTime, lasttime) and four are floats (sex,
 * vipetime, gag, levels). Reads and writes go straight to the fields, so any value a caller
 * passes, including null or a negative number, is kept as given.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

/**
 * Profile data for one user; strings stay null and the number fields stay 0 until set, so an
 * unset value reads the same as a real zero.
 */
public class UserInfoDto extends BaseDto {
    private String userId;
    private String unionId;
    private String nickName;
    /**
     * Stored as a float rather than an integer type, so fractional values are accepted. Equality
     * checks against whole numbers therefore rely on float comparison.
     */
    private float sex;
    private String icon;
    private String socialicon;
    private String country;
    private String province;
    private String city;
    /**
     * registerTime and lasttime are longs, so they can hold values beyond the int range. This
     * class fixes no unit for them and never compares the two.
     */
    private long registerTime;
    private long lasttime;
    /**
     * A float keeps only about seven significant decimal digits, so a large whole number is
     * rounded: setVipetime(1000000001) stores 1.0E9, and getVipetime then returns 1000000000.
     */
    private float vipetime;
    private float gag;
    /**
     * levels and gag are floats too, so the same precision limit applies, and a value such as 2.5
     * is kept rather than rejected.
     */
    private float levels;
    private String sign;
    /**
     * The token string is returned by getToken exactly as it was set, with no masking or copying
     * anywhere in this class.
     */
    private String token;


    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public float getGag() {
        return gag;
    }

    public String getIcon() {
        return icon;
    }

    public long getLasttime() {
        return lasttime;
    }

    public float getLevels() {
        return levels;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProvince() {
        return province;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public float getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getSocialicon() {
        return socialicon;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserId() {
        return userId;
    }

    public float getVipetime() {
        return vipetime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGag(float gag) {
        this.gag = gag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public void setLevels(float levels) {
        this.levels = levels;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setSex(float sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSocialicon(String socialicon) {
        this.socialicon = socialicon;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipetime(float vipetime) {
        this.vipetime = vipetime;
    }
}
