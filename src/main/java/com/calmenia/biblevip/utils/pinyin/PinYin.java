package com.calmenia.biblevip.utils.pinyin;

import android.content.Context;

/**
 * Set up once from the application in its main process.
 */
public class PinYin {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // true once init has run
    public static boolean validate() {
        return appContext != null;
    }
}
