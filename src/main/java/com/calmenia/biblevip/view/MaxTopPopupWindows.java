/*
 * Activity-bound popup that dims the activity's window while shown at a location, and is narrower
 * than the screen and cannot be closed by tapping outside. Call initPopupWindow before showing.
 * showAtLocation sets alpha 0.4 with FLAG_DIM_BEHIND, while dropdown shows and dismiss restore
 * alpha 1 and clear the flag.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.xutils.common.util.DensityUtil;

/**
 * popupWindow 管理
 */
public class MaxTopPopupWindows extends PopupWindow {

    private Activity activity;

    public MaxTopPopupWindows(Activity activity) {
        this.activity = activity;
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * true sets alpha 0.4 and adds the dim flag; false sets alpha 1 and clears it, and
     * setAttributes applies either change.
     */
    private void setWindowDarken(boolean flag) {
        if (flag) {
            WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
            windowParams.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(windowParams);
        } else {
            WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
            windowParams.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        // Dropdown shows never dim, and this also clears a dim left by an earlier showAtLocation.
        setWindowDarken(false);
    }

    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        setWindowDarken(false);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full opacity on every close that goes through dismiss.
        setWindowDarken(false);
    }

    public View initPopupWindow(int layoutId) {
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(contentView);

        // The width leaves a 40dp margin: on a 1080px-wide screen at density 3, 40dp is 120px,
        // giving 960px.
        setWidth(DensityUtil.getScreenWidth() - DensityUtil.dip2px(40f));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the back key close the popup, which matters because outside taps
        // cannot.
        setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        //不允许点击外边取消
        setOutsideTouchable(false);

        //键盘弹出时调整窗口大小
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return contentView;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
