/*
 * Holds version data in public fields that can be set directly or through accessors: app, a
 * version string, links, code, the gte and lte bounds, z7, nativeCode and showc. Unlike most DTOs
 * here, it does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

public class ExchangeVersionDto {
    /**
     * This shared constant is the initial value of nativeCode, so each new instance reports 22
     * until setNativeCode changes it.
     */
    public final static int COMMUNITY_CODE=22;
    public int app;

    public String version;

    public String links;
    /**
     * gte, code and lte are all longs. Nothing here checks that gte is at most lte or that code
     * lies between them.
     */
    public long gte;//最小的版本

    public long code;//版本号
    public long lte;
    public String z7;

    public int nativeCode=COMMUNITY_CODE;

    /**
     * Starts at 1 rather than the int default 0, so an instance that never receives showc reads 1.
     */
    public int showc=1;

    public int getShowc() {
        return showc;
    }

    public void setShowc(int showc) {
        this.showc = showc;
    }

    public void setNativeCode(int nativeCode) {
        this.nativeCode = nativeCode;
    }

    public int getNativeCode() {
        return nativeCode;
    }

    public void setLte(long lte) {
        this.lte = lte;
    }

    public long getLte() {
        return lte;
    }

    public void setGte(long gte) {
        this.gte = gte;
    }

    public long getGte() {
        return gte;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public int getApp() {
        return app;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    public void setZ7(String z7) {
        this.z7 = z7;
    }

    public String getZ7() {
        return z7;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getLinks() {
        return links;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
