/* Stand-in for Firebase Crashlytics, a crash-report service that can't be had here (its served SDK
   starts only with the project settings and manifest entries Google's build plugin adds): the
   exceptions the app records are written to the log. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable);
    }
}
