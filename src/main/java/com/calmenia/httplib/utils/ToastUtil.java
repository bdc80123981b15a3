/*
 * Shows toasts from any thread by posting to the main looper. One shared Toast is reused, so a new
 * message replaces the current text instead of stacking a second toast. Each show starts a
 * short-lived thread whose only work is to post the update. A global switch mutes the two
 * overloads that take a context and a tip.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast统一管理类
 *
 */
public class ToastUtil {


    /**
     * Holds only the most recently started posting thread and is replaced on each call.
     */
    public static Thread thread;
    /**
     * Bound to the main looper, so Toast creation and updates run on the UI thread whichever
     * thread calls showMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created with the first caller's context. After that it is only updated with new text and
     * duration.
     */
    private static Toast toast = null;
    private static Toast toast1 = null;
    // 用于多个toast同时实例化
    private static Object synObj = new Object();


    /**
     * When false, only the two-argument showMessage overloads return early. The three-argument
     * ones still show.
     */
    private static boolean isCanShow=true;

    public static void setIsCanShow(boolean isCanShow) {
        ToastUtil.isCanShow = isCanShow;
    }

    /**
     * 一次性消息通知
     */
    public static void showMessage(final Context context, final String tips) {
        // A null context or the muted state drops the message silently.
        if (context == null) {
            return;
        }
         if (!isCanShow) {
            return;
        }
        showMessage(context, tips, Toast.LENGTH_SHORT);
    }

    /**
     * 一次性消息通知
     */
    public static void showMessage(Context context, int tips) {
        if (context == null) {
            return;
        }
         if (!isCanShow) {
            return;
        }
        showMessage(context, tips, Toast.LENGTH_SHORT);
    }

    /**
     * Toast消息通知
     */
    public static void showMessage(final Context act, final String msg, final int len) {
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The lock serializes the check-then-create step for the shared toast.
                        synchronized (synObj) {
                            // Reusing the toast updates it in place. Two quick calls show the
                            // second text in one toast rather than queueing two toasts.
                            if (toast != null) {
                                toast.setText(msg);
                                toast.setDuration(len);
                            } else {
                                toast = Toast.makeText(act, msg, len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Toast消息通知
     */
    public static void showMessage(final Context act, final int resId, final int len) {
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                // setText(int) resolves the resource id through the toast's own
                                // context.
                                toast.setText(resId);
                                toast.setDuration(len);
                            } else {
                                toast = Toast.makeText(act, resId, len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

}
