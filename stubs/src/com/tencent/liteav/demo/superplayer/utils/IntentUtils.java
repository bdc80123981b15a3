/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): starts an Activity only
   when something answers the intent. */
package com.tencent.liteav.demo.superplayer.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static void safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (intent.resolveActivity(context.getPackageManager()) == null) return;
        context.startActivity(intent);
    }
}
