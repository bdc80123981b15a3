/* Stand-in for the unserved MobPush (Mob push messages): reads the push payloads an Intent from a
   push notification carries. No push service is here, so an Intent carries none unless it holds
   them as a JSON array string under EXTRA_PAYLOADS; the answer is never null. */
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class MobPushUtils {
    public static final String EXTRA_PAYLOADS = "mobpush_payloads";

    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        String payloads = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOADS);
        if (payloads == null) return new JSONArray();
        try {
            return new JSONArray(payloads);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
