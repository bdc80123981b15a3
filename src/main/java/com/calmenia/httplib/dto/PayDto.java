/*
 * Plain bean of seventeen fields: twelve strings, among them appid, miniid, minipath, apptoken and
 * links, and five ints, oslt, osgt, stype, shows and level. Each field has a matching getter and
 * setter with no checks, so values pass through unchanged, and unset strings stay null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayDto extends BaseDto {


    private String appid;
    private String miniid;
    /**
     * oslt and osgt are two ints with no check relating them. Both read 0 until set, so code
     * comparing against them cannot tell 0 from unset.
     */
    private int oslt;
    private int osgt;
    /**
     * stype, shows and level are stored as raw ints, and this class defines no constants for their
     * accepted values.
     */
    private int stype;
    /**
     * minizfb, like miniid and minipath, is a plain string that is set and read without any format
     * check.
     */
    private String minizfb;
    private String apptoken;
    private int shows;
    private String links;
    private String title;
    private String projectid;
    private String img;
    private int level;
    private String minipath;
    private String appicon;
    /**
     * idntity keeps its spelling as it stands, and its accessors follow it as getIdntity and
     * setIdntity, so callers must use those exact names.
     */
    private String idntity;
    private String appname;

    public String getAppicon() {
        return appicon;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getApptoken() {
        return apptoken;
    }

    public String getIdntity() {
        return idntity;
    }

    public String getImg() {
        return img;
    }

    public int getLevel() {
        return level;
    }

    public String getLinks() {
        return links;
    }

    public String getMiniid() {
        return miniid;
    }

    public String getMinipath() {
        return minipath;
    }

    public String getMinizfb() {
        return minizfb;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public String getProjectid() {
        return projectid;
    }

    public int getShows() {
        return shows;
    }

    public int getStype() {
        return stype;
    }

    public String getTitle() {
        return title;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setApptoken(String apptoken) {
        this.apptoken = apptoken;
    }

    public void setIdntity(String idntity) {
        this.idntity = idntity;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setMiniid(String miniid) {
        this.miniid = miniid;
    }

    public void setMinipath(String minipath) {
        this.minipath = minipath;
    }

    public void setMinizfb(String minizfb) {
        this.minizfb = minizfb;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
