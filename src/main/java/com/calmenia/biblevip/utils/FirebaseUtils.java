/*
 * Wraps a FirebaseAnalytics instance with one Bundle that is filled at construction with a uid and
 * an 'iso' value. The uid is the UUid when the user id is empty. Every doLogEvent sends that same
 * Bundle, and getBundle returns it, so values added by callers ride along on later events.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    public FirebaseAnalytics mFirebaseAnalytics;
    public Bundle bundle;

    public FirebaseUtils(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        bundle = new Bundle();
        bundle.putString("uid", TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUUid() : PersonPre.getUserID());
        bundle.putString("iso", LanguageUtil.getNowIso(PersonPre.getSystemLanguage()));
    }

    public void doLogEvent(String key) {
        mFirebaseAnalytics.logEvent(key, bundle);
    }

    public Bundle getBundle() {
        return bundle;
    }
}
