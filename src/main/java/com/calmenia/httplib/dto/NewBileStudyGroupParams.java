/*
 * Collects every field sent to create or edit a study group. It holds a long gid, the caller's
 * userId and token, the group's title, summary and icon, the sender's avatar and nickname,
 * location strings with iso, and two ints. Each field has its own getter and setter and nothing is
 * validated, so the caller must fill whatever the request needs before sending it.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Fields sent to create or edit a study group.
 */
public class NewBileStudyGroupParams extends BaseDto {
    /**
     * gid is 0 on a new instance. Whether 0 means create rather than edit is not decided in this
     * class.
     */
    private long gid;
    private String userId;
    /**
     * userId and token travel in the same object as the group data, so one instance carries both
     * the caller's identity and the content.
     */
    private String token;
    private String title;
    private String summary;
    private String icon;
    private String avatar;
    private String nickname;
    private String country;
    private String province;
    private String city;
    /**
     * iso is stored as a free string next to country, province and city, with no check that they
     * agree.
     */
    private String iso;
    /**
     * opened and opens are separate ints with separate setters. Setting one never changes the
     * other, and both start at 0.
     */
    private int opened;
    private int opens;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public int getOpens() {
        return opens;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }
}
