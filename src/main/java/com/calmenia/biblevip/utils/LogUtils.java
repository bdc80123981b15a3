/*
 * Writes every message to the Android log at error level as "title:content" and, while isLogMode
 * is on, also appends it to a static in-memory string that can be read, replaced or cleared.
 */
package com.calmenia.biblevip.utils;

import android.util.Log;

public class LogUtils {
    private static boolean isLogMode = false;
    private static String logeText="";
    public static void clearLog(){
        logeText="";
    }
    public static String getLogeText() {
        return logeText;
    }

    public static boolean isIsLogMode() {
        return isLogMode;
    }

    public static void setIsLogMode(boolean isLogMode) {
        LogUtils.isLogMode = isLogMode;
    }

    public static void setLogeText(String mlogeText) {
        logeText = mlogeText;
    }

    public static void showLog(String fromType, String tittle, String content) {
        Log.e(fromType, tittle + ":" + content);
        if(isLogMode) {
            // Each entry is prefixed with a newline, and the text keeps growing until clearLog or
            // setLogeText replaces it.
            logeText+="\n"+tittle + ":" + content;
        }
    }
}
