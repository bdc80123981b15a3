/*
 * Holds version data as public fields that also have getters and setters, so code can read a value
 * either way. Unset numbers stay 0 and unset strings and objects stay null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AppVersionDto extends BaseDto {
    public int app;
    public int code;
    public long pubTime;
    public String version;
    public String host;
    public String introUrl;
    public String downUrl;
    public String intro;
    /**
     * A LanguageBackDto stored beside the plain intro string; each can be set independently of the
     * other.
     */
    public LanguageBackDto intros;
    /**
     * The lt-prefixed fields that follow form a second group matching type, intro, intros and
     * code, with the same types in each.
     */
    public int type;
    public int lttype;
    public String ltintro;
    public LanguageBackDto ltintros;
    public int ltcode;
    public int target;
    public int gp;

    public int getApp() {
        return app;
    }

    public int getCode() {
        return code;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getGp() {
        return gp;
    }

    public String getHost() {
        return host;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public LanguageBackDto getIntros() {
        return intros;
    }

    public int getLtcode() {
        return ltcode;
    }

    public String getLtintro() {
        return ltintro;
    }

    public LanguageBackDto getLtintros() {
        return ltintros;
    }

    public int getLttype() {
        return lttype;
    }

    public long getPubTime() {
        return pubTime;
    }

    public int getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setGp(int gp) {
        this.gp = gp;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public void setIntros(LanguageBackDto intros) {
        this.intros = intros;
    }

    public void setLtcode(int ltcode) {
        this.ltcode = ltcode;
    }

    public void setLtintro(String ltintro) {
        this.ltintro = ltintro;
    }

    public void setLtintros(LanguageBackDto ltintros) {
        this.ltintros = ltintros;
    }

    public void setLttype(int lttype) {
        this.lttype = lttype;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
