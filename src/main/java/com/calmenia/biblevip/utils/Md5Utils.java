package com.calmenia.biblevip.utils;

/**
 * MD5 as 32 lower-case hex digits; the same digest as the HTTP library's Md5Utils.
 */
public class Md5Utils {

    public static String stringToMD5(String string) {
        return com.calmenia.httplib.utils.Md5Utils.stringToMD5(string);
    }
}
