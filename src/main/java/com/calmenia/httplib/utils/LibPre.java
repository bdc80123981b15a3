/*
 * Reads and writes app preferences through UrlCache's context, so UrlCache.setContext must run
 * before any call. The file name is chosen by UrlCache.isWeidu on each access. The class stores
 * the account key, reads the replacement setting and the dark-mode flags, and rewrites text
 * according to that setting.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LibPre {

    private static final String USER_ACCOUNT_KEY = "user_account_key";

    private static final String CHANGE_GOD = "change_god_int";


    public static SharedPreferences getSharedPreferences() {
        // The file is looked up on every call, so a change to isWeidu affects the next read or
        // write.
        return UrlCache.getContext().getSharedPreferences(UrlCache.isWeidu ? "wei_du_save_data" : "bible_vip_zhu_nei", Context.MODE_PRIVATE);
    }

    public static void savePersonId() {
        // Stores an empty string under the account key, replacing whatever was saved before.
        saveString(USER_ACCOUNT_KEY, "");
    }

    private static void saveString(String key, String value) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String changeGodText(String text) {
        if (text == null) {
            return "";
        }
        int num = getChangeGod();
        switch (num) {
            case 1:
                return text.replace("　神", "上帝").replace("天主", "上帝");
            case 2:
                text = text.replace("上帝", "　神");
                if (text.startsWith("　")) {
                    text = text.substring(1);
                }
                return text;
            default:
                if (text.startsWith("　")) {
                    text = text.substring(1);
                }
                return text;
        }
    }

    public static String changeGodText2(String text) {
        if (text == null) {
            return "";
        }
        int num = getChangeGod();
        switch (num) {
            case 1:
                return text.replace("　神", "上帝").replace("天主", "上帝");
            case 2:
                text = text.replace("上帝", "　神");
                return text;
            default:
                return text;
        }
    }



    public static int getChangeGod() {
        // An unset key reads as 0, which takes the default branch in both text methods.
        return getIntegerZero(CHANGE_GOD);
    }





    private static final String SYSTEM_ALL_DARK = "system_all_dark";

    private static final String MAIN_READ_NEED_DARK = "main_read_need_dark";

    private static final String DARK_MODE_KEY = "dark_mode_key";

    public static boolean getDark() {
        // Dark when the system-wide flag is set and the reading flag is not switched off (it
        // defaults to true). Otherwise it follows the explicit dark-mode key, which defaults to
        // false.
        if (getBoolean(SYSTEM_ALL_DARK) && getBooleanTrue(MAIN_READ_NEED_DARK)) {
            return true;
        }
        return getBoolean(DARK_MODE_KEY);
    }









    private static boolean getBoolean(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(key, false);
    }

    private static boolean getBooleanTrue(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(key, true);
    }

    private static int getIntegerZero(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(key, 0);
    }
}
