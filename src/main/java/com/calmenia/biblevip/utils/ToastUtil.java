/*
 * Shows toast messages through one shared Toast. Each request is posted to a main-looper Handler,
 * and the posted code, holding the synObj lock, cancels the previous toast before it creates and
 * shows the next one centred on screen. The string overloads show a standard toast, while the
 * resource-id overload switches to a custom toast_top_view layout when PersonPre.getDark() is
 * true. Calls may come from any thread; the toast itself appears later, on the main thread.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmenia.biblevip.R;

public class ToastUtil {
    /**
     * Holds the most recently shown toast so the next call can cancel it; it is public, so other
     * code can read or cancel it too.
     */
    public static Toast toast;//创建一个Toast达到只会显示一条的效果
    private static Handler handler = new Handler(Looper.getMainLooper());// 创建一个Handler在主线程去执行，这里要用主线程的looper来初始化handler
    // 不然出错
    private static Object synObj = new Object();


    /**
     * 展示吐司(自己维护了一个Toast所以不需要传入Toast)
     */
    public static void showMessage(final Context context, final String msg) {
        // Only the two-argument overloads ignore a null context; the three-argument overloads pass
        // it on to toast creation.
        if (context == null) {
            return;
        }
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 展示吐司(自己维护了一个Toast所以不需要传入Toast),字符串id传入
     */
    public static void showMessage(final Context context, final int msgId) {
        if (context == null) {
            return;
        }
        showMessage(context, msgId, Toast.LENGTH_SHORT);
    }

    /**
     * 展示吐司(自己维护了一个Toast所以不需要传入Toast) ；并传入展示时长
     */

    public static void showMessage(final Context context, final String msg, final int len) {

        // The message is dropped when Tools.isButtonDubleClick1000_showToast() returns true; the
        // id overload consults Tools.isButtonDubleClick() instead.
        if (Tools.isButtonDubleClick1000_showToast()) {
            return;
        }

        // The try covers only the posting; exceptions thrown inside the posted code are not caught
        // here.
        try {
            handler.post(new Runnable() {
                public void run() {
                    synchronized (synObj) {
                        // The previous toast is cancelled before its reference is replaced, so
                        // only one is on screen.
                        if (toast != null) {
                            toast.cancel();
                            toast = null;

                        }
                        if (PersonPre.getDark()) {


                            toast = Toast.makeText(context, msg, len);

                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        } else {
                            toast = Toast.makeText(context, msg, len);

                            toast.setGravity(Gravity.CENTER,0,0);

                            toast.show();
                        }


                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示吐司(自己维护了一个Toast所以不需要传入Toast)，字符串id传入；并传入展示时长
     */
    public static void showMessage(final Context context, final int msgId, final int len) {
        if (Tools.isButtonDubleClick()) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;

                    }

                    // In dark mode the message uses the toast_top_view layout with the
                    // requested duration.
                    if (PersonPre.getDark()) {

                        // The custom layout must contain a TextView with id text, which receives
                        // the string resource.
                        toast = new Toast(context);
                        View layout = View.inflate(context, R.layout.toast_top_view, null);
                        ((TextView) layout.findViewById(R.id.text)).setText(msgId);
                        toast.setView(layout);
                        toast.setDuration(len);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    } else {


                        toast = Toast.makeText(context, msgId, len);
                        toast.setGravity(Gravity.CENTER,0,0);

                        toast.show();
                    }


                }
            }

        });
    }
}
