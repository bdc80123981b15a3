/*
 * Static holder for the context that LibPre and URLPre use to open preferences, plus the isWeidu
 * flag LibPre reads. Set the context first.
 */
package com.calmenia.httplib.utils;

import android.content.Context;

public class UrlCache {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        UrlCache.context = context;
    }

    public static boolean isWeidu;
}
