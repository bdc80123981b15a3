/*
 * Shows and hides one ProgressDialog for a context, with a dark theme when the stored flags ask
 * for it, and can hide it after a delay through a Handler message. show sets both mDefaultDialog
 * and isShowing, and dismiss clears both. A new show first dismisses a dialog that is still
 * showing, so one instance is used at a time. Every dismiss call first drops pending dismiss
 * messages.
 */
package com.calmenia.httplib.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.calmenia.httplib.R;
import com.calmenia.httplib.base.BaseApi;

public class LoadingManager {
    private static final int DISMISS_LOADING_DIALOG = 0;

    private Context activity;

    private boolean isShowing = false;

    public ProgressDialog mDefaultDialog;

    private SharedPreferences getSharedPreferences() {
        // Picks the preference file by BaseApi.appId, where 1 selects the first name. This is a
        // different switch from the UrlCache.isWeidu flag that LibPre uses.
        return activity.getSharedPreferences(BaseApi.appId == 1 ? "wei_du_save_data" : "bible_vip_zhu_nei", Context.MODE_PRIVATE);
    }

    private static final String SYSTEM_ALL_DARK = "system_all_dark";

    private static final String MAIN_READ_NEED_DARK = "main_read_need_dark";

    private static final String DARK_MODE_KEY = "dark_mode_key";

    private boolean isDark() {
        // Unlike LibPre.getDark, the reading flag here defaults to false, so a missing key does
        // not turn the dark theme on by itself.
        if (getBoolean(SYSTEM_ALL_DARK) && getBoolean(MAIN_READ_NEED_DARK)) {
            return true;
        }
        return getBoolean(DARK_MODE_KEY);
    }
    private boolean getBoolean(String key) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(key, false);
    }

    /**
     * Handler(Callback) binds to the current thread's Looper, so LoadingManager must be built on a
     * thread that has one, normally the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == DISMISS_LOADING_DIALOG) {
                dismissLoadingDialog();
            }
            return false;
        }
    });

    /**
     * Set at construction and reset on every show. It records when the dialog last appeared.
     */
    public long mLoadingDialogShowTime = System.currentTimeMillis();

    public LoadingManager(Context activity) {
        this.activity = activity;
    }

    public void dismissLoadingDialog(int delay) {
        // 由于使用Handler做定时器，需要把之前未执行的消息删除掉，避免之前消息导致dialog消失
        mHandler.removeMessages(DISMISS_LOADING_DIALOG);
        // A later call replaces an earlier pending one. Calling with 2000 and then 500 dismisses
        // after 500 ms.
        mHandler.sendEmptyMessageDelayed(DISMISS_LOADING_DIALOG, delay);
    }

    public boolean isShowing() {
        return isShowing;
    }


    public void showLoadingDialog(int resId) {
        showLoadingDialog(getText(resId));
    }

    public void showLoadingDialog(int resId, DialogInterface.OnCancelListener listener) {
        showLoadingDialog(getText(resId), listener);
    }
    private CharSequence getText(int id) {
        return activity.getText(id);
    }


    public void dismissLoadingDialog() {
        // 由于使用Handler做定时器，需要把之前未执行的消息删除掉，避免之前消息导致dialog消失
        mHandler.removeMessages(DISMISS_LOADING_DIALOG);
        // A null dialog means there is nothing to close, so the call only clears pending messages.
        if (mDefaultDialog != null) {
            // Any exception from isShowing or dismiss is printed, and the state below is reset
            // anyway.
            try {
                if (mDefaultDialog.isShowing()) { // 对话框显示中才关闭
                    mDefaultDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isShowing = false;
            // Dropping the reference makes the next show build a new dialog that uses the current
            // dark setting.
            mDefaultDialog = null;
        }
    }

    public void showLoadingDialog(CharSequence text) {
        showLoadingDialog(text, null);
    }

    public void showLoadingDialog(CharSequence text, DialogInterface.OnCancelListener listener) {
        showLoadingDialog(text, listener, false);
    }
    /**
     * With a listener, the dialog is always cancelable by back press. Without one, both back press
     * and touch-outside follow cancelTouch.
     */
    public void showLoadingDialog(CharSequence text, DialogInterface.OnCancelListener listener, boolean cancelTouch) {
        if (isShowing) {
            dismissLoadingDialog();
        }
        if (mDefaultDialog == null) {
            if(isDark()){
                mDefaultDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
            }else{
                mDefaultDialog = new ProgressDialog(activity);
            }
        }
        mDefaultDialog.setIndeterminateDrawable(ContextCompat.getDrawable(activity, R.drawable.pa));
        mDefaultDialog.setCanceledOnTouchOutside(cancelTouch);
        // Null text falls back to the library's loading string.
        if (text == null) {
            text = getText(R.string.loading);
        }
        mDefaultDialog.setMessage(text);
        if (listener != null) {
            mDefaultDialog.setOnCancelListener(listener);
            mDefaultDialog.setCancelable(true);
        } else {
            mDefaultDialog.setCancelable(cancelTouch);
        }
        mDefaultDialog.show();
        isShowing = true;
        mLoadingDialogShowTime = System.currentTimeMillis();
    }
}
