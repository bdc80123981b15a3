/*
 * Extends PopupWindow around an Activity so the popup can dim that activity's window while it is
 * shown. initPopupWindow inflates and installs the content and should run before any show call;
 * showAtLocation dims the window, while the drop-down and no-darken shows and dismiss restore full
 * opacity. All dimming goes through setWindowDarken, which edits the activity window's attributes
 * directly.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * popupwindow工具类
 */

public class PopupWindows extends PopupWindow {

    /**
     * Source of the inflater and of the window whose alpha is changed.
     */
    private Activity activity;


    public PopupWindows(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }


    /**
     * 此方法用于设置popupwindow背景变暗或恢复
     */
    private void setWindowDarken(boolean isDarken) {
        // Darkening sets window alpha to 0.4 and adds FLAG_DIM_BEHIND; restoring sets alpha 1 and
        // clears the flag. The attributes must be written back with setAttributes for either
        // change to apply.
        WindowManager.LayoutParams lp;
        if (isDarken) {
            lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        } else {
            lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * 此方法为popupwindow消失时，恢复背景的方法
     */
    @Override
    public void dismiss() {
        // Restores after dismissal, so the activity returns to full opacity whichever show method
        // was used.
        super.dismiss();
        setWindowDarken(false);
    }

    /**
     * 设置点击外部消失<br/>
     * 设置点击消失
     */
    public View initPopupWindow(int resource) {
        View contentView = LayoutInflater.from(activity).inflate(resource,
                null);
        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, with a background drawable and outside touch enabled, lets a tap outside the
        // popup or the back key dismiss it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        // Adjust-resize lets the popup be resized when the soft keyboard appears.
        int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        this.setSoftInputMode(mode);

        return contentView;
    }

    /**
     * 获取当前popupwindow显示状态
     */
    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Drop-down shows never dim; calling the restore also undoes an earlier darkened state.
        setWindowDarken(false);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(true);

    }

    public void showBelow(View parent, int x, int y) {
        super.showAsDropDown(parent, x, y);
        setWindowDarken(false);

    }

    /**
     * 无背景
     */
    public void showWithoutDarken(View view, int gravity, int x, int y) {
        super.showAtLocation(view, gravity, x, y);
        setWindowDarken(false);
    }

}
