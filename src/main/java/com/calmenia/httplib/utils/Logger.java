package com.calmenia.httplib.utils;

import android.util.Log;

/**
 * Debug log; a null message is written as "null".
 */
public class Logger {
    public static boolean debug = true;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
