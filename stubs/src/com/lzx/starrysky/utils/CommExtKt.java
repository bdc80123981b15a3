/* Stand-in for the unserved StarrySky audio library: its context helper isActivityAvailable(Context),
   which the app uses to ask whether a dialog may be shown on that context (an Activity that is still
   alive). */
package com.lzx.starrysky.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class CommExtKt {
    private CommExtKt() {
    }

    public static boolean isActivityAvailable(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) break;
            context = base;
        }
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
