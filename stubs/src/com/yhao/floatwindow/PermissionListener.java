/* Stand-in for the unserved FloatWindow library: told at build() whether the app may draw over
   other apps (Settings.canDrawOverlays); without it the window is not shown. */
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
