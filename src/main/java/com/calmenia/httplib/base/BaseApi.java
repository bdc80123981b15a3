/*
 * Holds process-wide endpoint settings in static fields: three fixed version-file URLs, support
 * and payment hosts, a replaceable API domain, and an appId that stays 0 until assigned.
 */
package com.calmenia.httplib.base;

public class BaseApi {
    public static final String domain1 = "https://mirror-one.example/bible/appversion.json";
    public static final String domain2 = "https://mirror-two.example/bible/appversion.json";
    public static final String domain3 = "https://mirror-two.example/bible/appversion.json";
    public static String CUSTOMER_HOST = "https://support.example";
    private static String domain = "https://api.example";
    public static String donateHost = "https://pay.example";
    public static int appId;

    public static String getDonateHost() {
        return donateHost;
    }

    /**
     * Reads donateHost at call time, so a later reassignment of donateHost changes the agreement
     * address returned from then on.
     */
    public static String getPayAgreement(){
        return getDonateHost() + "/static/index.html#/agreement";
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        BaseApi.domain = domain;
    }
}
