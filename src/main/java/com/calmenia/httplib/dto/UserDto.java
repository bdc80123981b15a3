/*
 * Describes one user as both a Gson JSON model and an xUtils database entity, with thirty-one
 * fields and no logic beyond setters that store and getters that return. Thirty fields pin their
 * JSON key with SerializedName, each key spelled the same as its field. registerTime has no such
 * annotation, so Gson matches it by field name, and it is the only field tagged as a database
 * column.
 */
package com.calmenia.httplib.dto;

import com.google.gson.annotations.SerializedName;
import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils builds columns only from fields with a Column annotation, so of these fields only
 * registerTime maps to zb_user_table.
 */
@Table(name = "zb_user_table")
public class UserDto extends BaseDto {
    /**
     * Because the annotation fixes the key, renaming this Java field does not change the JSON key
     * "app". The same holds for every annotated field below.
     */
    @SerializedName("app")
    private int app;
    @SerializedName("appleid")
    private String appleid;
    /**
     * authvip, gag, levels, sex and status are ints with no range check. A JSON null or a missing
     * key leaves them at 0.
     */
    @SerializedName("authvip")
    private int authvip;
    /**
     * String fields stay null when the JSON omits their key or sends null.
     */
    @SerializedName("churchName")
    private String churchName;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("email")
    private String email;
    @SerializedName("gag")
    private int gag;
    @SerializedName("icon")
    private String icon;
    /**
     * lasttime, registerTime and vipetime are longs. Nothing here fixes their unit, and an absent
     * value reads 0.
     */
    @SerializedName("lasttime")
    private long lasttime;
    @SerializedName("levels")
    private int levels;
    @SerializedName("nickName")
    private String nickName;
    /**
     * os is a String, not an int. Gson also accepts a JSON number here and keeps its text.
     */
    @SerializedName("os")
    private String os;
    @SerializedName("phone")
    private String phone;
    /**
     * phone and phoneCode are stored as separate strings, and neither is validated or combined
     * here.
     */
    @SerializedName("phoneCode")
    private String phoneCode;
    @SerializedName("province")
    private String province;
    /**
     * ptoken and token are separate fields with separate keys, so setting one leaves the other
     * unchanged.
     */
    @SerializedName("ptoken")
    private String ptoken;
    @SerializedName("pwd")
    private String pwd;
    /**
     * qqid, wxid, appleid, unionId, uid and userId are independent String fields, and nothing here
     * links them or checks them against each other.
     */
    @SerializedName("qqid")
    private String qqid;
    /**
     * This is the only field without SerializedName: Gson matches it by the name registerTime, so
     * renaming it changes its JSON key. Its Column name also equals the field name.
     */
    @Column(name = "registerTime")
    private long registerTime;
    @SerializedName("serveName")
    private String serveName;
    @SerializedName("sex")
    private int sex;
    @SerializedName("sign")
    private String sign;
    /**
     * icon and socialicon are separate strings, and setting one does not fill the other.
     */
    @SerializedName("socialicon")
    private String socialicon;
    @SerializedName("status")
    private int status;
    @SerializedName("token")
    private String token;
    @SerializedName("uid")
    private String uid;
    @SerializedName("unionId")
    private String unionId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("vipetime")
    private long vipetime;
    @SerializedName("wxid")
    private String wxid;

    public int getApp() {
        return app;
    }

    public String getAppleid() {
        return appleid;
    }

    public int getAuthvip() {
        return authvip;
    }

    public String getChurchName() {
        return churchName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public int getGag() {
        return gag;
    }

    public String getIcon() {
        return icon;
    }

    public long getLasttime() {
        return lasttime;
    }

    public int getLevels() {
        return levels;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOs() {
        return os;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getProvince() {
        return province;
    }

    public String getPtoken() {
        return ptoken;
    }

    public String getPwd() {
        return pwd;
    }

    public String getQqid() {
        return qqid;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getServeName() {
        return serveName;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getSocialicon() {
        return socialicon;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserId() {
        return userId;
    }

    public long getVipetime() {
        return vipetime;
    }

    public String getWxid() {
        return wxid;
    }

    /**
     * Setters write straight to the field, so a value set here replaces what Gson read from JSON,
     * with no side effects.
     */
    public void setApp(int app) {
        this.app = app;
    }

    public void setAppleid(String appleid) {
        this.appleid = appleid;
    }

    public void setAuthvip(int authvip) {
        this.authvip = authvip;
    }

    public void setChurchName(String churchName) {
        this.churchName = churchName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGag(int gag) {
        this.gag = gag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setServeName(String serveName) {
        this.serveName = serveName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSocialicon(String socialicon) {
        this.socialicon = socialicon;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipetime(long vipetime) {
        this.vipetime = vipetime;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }
}
