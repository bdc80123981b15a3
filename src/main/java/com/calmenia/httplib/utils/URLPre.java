/*
 * Persists URL fallback state in its own preference file through UrlCache's context: a failure
 * count, a failure time, an alternate host and a spare host. saveOtherHost also sets BaseApi's
 * domain, so the stored host and the active host change together. Unset numbers read as -1 and
 * unset strings as "", so a value that was never saved differs from zero.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calmenia.httplib.base.BaseApi;

public class URLPre {

    public static SharedPreferences getSharedPreferences() {
        return UrlCache.getContext().getSharedPreferences("bible_vip_zhu_nei_url", Context.MODE_PRIVATE);
    }
    /**
     * URL错误次数
     */
    private static final String FAIL_TIME_SAVE = "fail_time_save";
    public static int getFailedTime(){
        // Returns -1 when no count was ever saved.
        return getInt(FAIL_TIME_SAVE);
    }
    public static void saveFailedTime(int time){
         saveInt(FAIL_TIME_SAVE,time);
    }
    /**
     * URL失败时间
     */
    private static final String FAIL_DATE_TIME_SAVE = "fail_date_time_save";

    public static long getFailDateTime(){
        // Returns -1 when nothing was ever saved. The unit is whatever the caller stored.
        return getLong(FAIL_DATE_TIME_SAVE);
    }
    public static void saveFailDateTime(long time){
         saveLong(FAIL_DATE_TIME_SAVE,time);
    }


    private static final String OTHER_HOST = "other_host";

    public static String getOtherHost() {
        String s=getString(OTHER_HOST);
        // Falls back to BaseApi's current domain when nothing is stored, so the result is empty
        // only if that domain is empty too.
        return TextUtils.isEmpty(s)? BaseApi.getDomain():s;
    }
    public static void saveOtherHost(String host){
        // Only values starting with "http:" or "https:" are accepted. Null, empty or other values
        // change neither storage nor BaseApi.
        if(!TextUtils.isEmpty(host) && (host.startsWith("http:")||host.startsWith("https:"))){
            BaseApi.setDomain(host);
            saveString(OTHER_HOST,host);
            BaseApi.setDomain(host);
        }
    }

    private static final String SPARE_HOST = "spare_host";
    public static String getSpareHost() {
        return getString(SPARE_HOST);
    }
     public static void saveSpareHost(String host){
             // Stores the value as given, with no scheme check, unlike saveOtherHost.
             saveString(SPARE_HOST,host);
    }


    private static void saveString(String key, String value) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously. A read right after still sees the new value from
        // memory.
        editor.apply();
    }

    private static void saveInt(String key, int value) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveLong(String key, long value) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    private static String getString(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(key, "");
    }

    private static int getInt(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(key, -1);
    }

    private static long getLong(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getLong(key, -1);
    }

}
