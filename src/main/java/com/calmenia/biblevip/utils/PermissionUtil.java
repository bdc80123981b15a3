package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay ("draw over other apps") permission, checked again when the user returns from settings.
 */
public class PermissionUtil {

    public static boolean hasPermissionOnActivityResult(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
