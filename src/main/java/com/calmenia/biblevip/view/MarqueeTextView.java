/*
 * Single-line text view that keeps its text scrolling as a marquee without real focus. TextView
 * only runs a marquee for a focused view, so isFocused always reports true. Focus-loss callbacks
 * are swallowed so the scrolling does not stop when focus moves away.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * @function 滚动文本
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }


    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.e(toString(),"init: 1");
        // A repeat limit of -1 means the marquee repeats forever.
        setRepeatCount(-1);
    }

    /**
     * Besides the repeat limit, each call also forces single line, marquee ellipsizing and
     * focusability.
     */
    public void setRepeatCount(int repeatCount) {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        setMarqueeRepeatLimit(repeatCount);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus reaches TextView; a loss is dropped so the marquee is never stopped
        // here.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
