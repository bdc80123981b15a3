/*
 * Implements pull-to-refresh by moving children with setTranslationY rather than by relayout.
 * onInterceptTouchEvent takes over a downward drag once it passes the touch slop and no child can
 * scroll up; onTouchEvent turns the finger distance into offset, applyOffset moves header and
 * content by it, and release either starts a refresh or animates back. While refreshing is set,
 * all touch handling falls through to FrameLayout until finishRefresh clears it.
 */
package com.calmenia.biblevip.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh layout: when its content is at the top, pulling down moves the content by the
 * drag rate and shows the refresh header above it. Letting go past header height × trigger rate
 * holds the header open and calls the OnRefreshListener until finishRefresh.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private float dragRate = 0.5f;
    /**
     * Held in px; defaults to 100dp and is converted from dp by setHeaderHeight.
     */
    private float headerHeight;
    private float headerMaxDragRate = 2.5f;
    private float headerTriggerRate = 1f;
    private boolean enableRefresh = true;
    private RefreshHeader refreshHeader;
    private OnRefreshListener onRefreshListener;

    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    /**
     * Current downward shift of the content in px, from 0 up to headerHeight × headerMaxDragRate.
     */
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(100);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Content moves by the finger distance times this rate. */
    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /** Header height in dp. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        if (refreshHeader != null) {
            // Resizes the header already added by setRefreshHeader, whose params were created with
            // the old height.
            refreshHeader.getView().getLayoutParams().height = (int) headerHeight;
            refreshHeader.getView().requestLayout();
        }
        return this;
    }

    /** The content is pulled at most header height × this rate. */
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    /** Letting go past header height × this rate refreshes. */
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        View view = header.getView();
        // Index 0 puts the header beneath the content in drawing order, and applyOffset at once
        // moves it above the top edge while offset is 0.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headerHeight));
        applyOffset();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    /** Ends the refresh: the header closes and shows its finished state. */
    public SmartRefreshLayout finishRefresh() {
        // Clearing refreshing first lets touch handling resume while the header closes.
        refreshing = false;
        if (refreshHeader != null) {
            refreshHeader.onFinish();
        }
        animateTo(0);
        return this;
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header is skipped so only the content decides whether a pull may start.
            if (refreshHeader != null && child == refreshHeader.getView()) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only on downward movement beyond the slop while the content is at
                // its top; downY is reset so the distance counts from here, not from the
                // touch-down, and returning true sends later events to onTouchEvent.
                if (ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableRefresh || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the gesture coming here when no child consumed it,
                // e.g. a touch on empty space.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (dragging) {
                    // Example at density 1 with the defaults (headerHeight 100, dragRate 0.5, max
                    // rate 2.5): a 240 px pull gives pulled 120, under the 250 cap, so offset 120
                    // and onPulling(1.2); moving back above downY clamps to 0.
                    float pulled = Math.max(0, (ev.getY() - downY) * dragRate);
                    offset = Math.min(pulled, headerHeight * headerMaxDragRate);
                    applyOffset();
                    if (refreshHeader != null) {
                        refreshHeader.onPulling(offset / (headerHeight * headerTriggerRate));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void release() {
        // Refreshes when the final offset reaches headerHeight × headerTriggerRate, 100 with the
        // defaults, so the 120 of a 240 px pull qualifies; the header settles fully open at
        // headerHeight and the listener runs at once, while the animation is still going.
        if (offset >= headerHeight * headerTriggerRate) {
            refreshing = true;
            animateTo(headerHeight);
            if (refreshHeader != null) {
                refreshHeader.onRefreshing();
            }
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            if (refreshHeader != null) {
                refreshHeader.onFinish();
            }
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        // A running animation is cancelled so two animators never write offset together; the new
        // one starts from wherever offset now is.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    /** The header sits above the content, both moved down by the pulled offset. */
    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader != null && child == refreshHeader.getView()) {
                // At offset 0 the header is moved up by its full height, just out of view; at
                // offset 100 with a 100 px header it sits at 0 with the content starting right
                // below it.
                child.setTranslationY(offset - headerHeight);
            } else {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied after layout so newly laid-out children keep the current shift.
        applyOffset();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so its update listener no longer moves views once detached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
