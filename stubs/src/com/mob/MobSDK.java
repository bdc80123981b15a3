/* Stand-in for the unserved MobSDK (Mob's base SDK for push and share): plain, keeps the app key
   and the user's privacy consent. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String appKey;
    private static boolean policyGranted;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
