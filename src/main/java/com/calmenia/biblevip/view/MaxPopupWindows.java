/*
 * Full-screen popup tied to an activity that dims that activity's window while it is shown at a
 * location. Call initPopupWindow before showing so the popup has content, size, focus and a
 * background. showAtLocation sets the window alpha to 0.4 and adds FLAG_DIM_BEHIND; dropdown shows
 * and dismiss set alpha back to 1 and clear the flag.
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

/**
 * popupWindow 管理
 */
public class MaxPopupWindows extends PopupWindow {

    /**
     * Supplies both the window that gets dimmed and the context used for inflation.
     */
    private Activity activity;

    public MaxPopupWindows(Activity activity) {
        this.activity = activity;
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * Changed attributes only take effect once they are passed back through setAttributes.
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

        // Dropdown shows never dim, and this also undoes a dim left by an earlier showAtLocation.
        setWindowDarken(false);
    }

    /**
     * Same behaviour as showAsDropDown, available under its own name.
     */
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
        // Every close that goes through dismiss, including an outside tap, restores full opacity.
        setWindowDarken(false);
    }

    public View initPopupWindow(int layoutId) {
        // Inflated with no parent, so the root's layout size is ignored and setWidth and setHeight
        // decide the popup's size instead.
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background lets the popup take outside touches while showing only the
        // content.
        setBackgroundDrawable(cd);
        setOutsideTouchable(true);

        //键盘弹出时调整窗口大小
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return contentView;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
