/*
 * Lazily builds and shares two OkHttpClient instances that differ only in connect timeout;
 * HttpConnect.executeCall uses the long one.
 */
package com.calmenia.biblevip.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyOkHttpClient {
    public static volatile OkHttpClient longClient = null;
    public static volatile OkHttpClient shortClient = null;

    public static OkHttpClient getLongClient() {
        // Double-checked locking: the volatile field makes a fully built client visible to other
        // threads, and the second null check inside the lock stops two racing callers from each
        // building one.
        if (longClient == null) {
            synchronized (MyOkHttpClient.class) {
                if (longClient == null) {
                    longClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
                }
            }
        }
        return longClient;
    }

    public static OkHttpClient getShortClient() {
        if (shortClient == null) {
            synchronized (MyOkHttpClient.class) {
                if (shortClient == null) {
                    // Built like the long client, but passes 5 seconds to connectTimeout instead of 30.
                    shortClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();
                }
            }
        }
        return shortClient;
    }
}
