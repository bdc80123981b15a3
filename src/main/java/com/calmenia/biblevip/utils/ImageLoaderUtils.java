/*
 * Tells callers whether a context still belongs to a live Activity before starting a request with
 * it.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * Only an Activity, or a ContextWrapper whose direct base is one, can return false; any other
     * context returns true.
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
                return !isDestroy(activity);
            }

        }
        return true;
    }


    /**
     * A null activity counts as destroyed.
     */
    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        } else if (activity.isFinishing()) {
            return true;
        } else if (activity.isDestroyed()) {
            return true;
        } else {
            return false;
        }
    }

}
