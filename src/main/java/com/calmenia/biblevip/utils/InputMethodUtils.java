/*
 * Thin wrappers over InputMethodManager to hide, show, toggle and query the soft keyboard. Each
 * call fetches the manager from the given context. hide, show and toggle also store it in the
 * static imm, but only use it within the same call.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodUtils {
    private static InputMethodManager imm;

    public static void hide(Context context) {
        // The context must be an Activity or the cast throws. Nothing happens until the decor view
        // exists and is attached to a window with a token.
        View view = ((Activity) context).getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isShow(Context context, View view) {
        System.out.println(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // True when this view is the manager's current input target, which the method reports as
        // the keyboard being open.
        boolean isOpen = imm.isActive(view);// isOpen若返回true，则表示输入法打开
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        int length = mInputMethodProperties.size();
        for (int i = 0; i < length; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            if (imi.getId().equals(
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                break;
            }
        }
        return isOpen;
    }

    public static void show(Context context, View view) {
        imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void toggle(Context context) {
        imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With HIDE_NOT_ALWAYS as the hide flag, the toggle does not hide a keyboard that was
            // shown with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
