/*
 * Vertical LinearLayout that acts as a draggable bottom panel but leaves the actual resizing to
 * its listener. On the first layout that finds a measured parent and a visible panel, it posts
 * initLayout with half the parent's height; setShow(true) or a finished close clears initDone, so
 * this happens again. A vertical move beyond the touch slop whose current point lies in the top
 * quarter becomes a drag, reported through onDrag as a clamped top. Releasing below four fifths of
 * the parent height runs animateClose. animateOpen and animateClose slide the panel by
 * translationY and notify the listener when the animation ends.
 */
package com.calmenia.biblevip.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Bottom panel the user pulls up and down by its top. The owner sizes the panel's body from the
 * top it is told in onDrag; animateOpen slides it in from below, animateClose slides it out.
 */
public class DragLayout extends LinearLayout {

    public interface OnDragLayoutListener {
        // first layout with a known parent size: the panel height to open with
        void initLayout(int height);

        // the panel top (in the parent) while dragging
        void onDrag(int top);

        void onOpened();

        void onClosed();
    }

    private OnDragLayoutListener listener;
    /**
     * Only while true does onLayout hand the opening height to the listener; it starts true.
     */
    private boolean show = true;
    /**
     * Set once the opening height has been posted, so later layouts do not resize the panel again.
     */
    private boolean initDone;
    private final int touchSlop;
    /**
     * Raw screen Y of the last down event, shared by the intercept and touch handlers to measure
     * the drag distance.
     */
    private float downY;
    /**
     * True from the move that crosses the slop until the gesture ends; once it is set,
     * interception sends the rest of the gesture to onTouchEvent.
     */
    private boolean dragging;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragLayoutListener(OnDragLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * With true, the next layout tells the listener the opening height again.
     */
    public void setShow(boolean show) {
        this.show = show;
        // Hiding does not reset initDone; only a show request forces the opening height to be sent
        // again on the next layout.
        if (show) {
            initDone = false;
            requestLayout();
        }
    }

    public int getParentHeight() {
        View parent = (View) getParent();
        // Falls back to the panel's own height while it has no parent.
        return parent == null ? getHeight() : parent.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Requires a non-zero parent height, so layouts that run before the parent is measured are
        // skipped and the check repeats on the next layout.
        if (!initDone && show && listener != null && getParentHeight() > 0 && getVisibility() == VISIBLE) {
            initDone = true;
            // The panel opens at half the parent: a 1600 px parent gives 800.
            final int height = getParentHeight() / 2;
            // Posted so the listener, which resizes the panel, runs after this layout pass rather
            // than inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    // hidden since that layout (the owner's hide at its start): open when shown again
                    if (getVisibility() == VISIBLE) {
                        listener.initLayout(height);
                    } else {
                        // Cleared so the next layout that finds the panel visible posts the
                        // opening height again.
                        initDone = false;
                    }
                }
            });
        }
    }

    public void animateOpen() {
        setVisibility(VISIBLE);
        // Starts one panel height below its resting place, or the parent's height if the panel has
        // not been laid out yet, so it slides up from below.
        int from = getHeight() > 0 ? getHeight() : getParentHeight();
        setTranslationY(from);
        animate().translationY(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared because the view's ViewPropertyAnimator is reused, and a listener left
                // on it would also fire for later animations.
                animate().setListener(null);
                if (listener != null) {
                    listener.onOpened();
                }
            }
        }).start();
    }

    public void animateClose() {
        animate().translationY(getHeight()).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                // After sliding out, the panel is hidden and its translation reset so the next
                // animateOpen starts from a known state; clearing initDone makes reopening send
                // the opening height again.
                setVisibility(GONE);
                setTranslationY(0);
                initDone = false;
                if (listener != null) {
                    listener.onClosed();
                }
            }
        }).start();
    }

    // 只拦截竖向拖动，点击仍交给子 View
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, but the top-quarter test uses the
                // current point; e.g. a 400 px panel takes drags whose current y is below 100.
                if (Math.abs(ev.getRawY() - downY) > touchSlop && ev.getY() < getHeight() / 4f) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View parent = (View) getParent();
        int[] loc = new int[2];
        if (parent != null) {
            parent.getLocationOnScreen(loc);
        }
        // Finger position in the parent's coordinates (raw screen Y minus the parent's screen
        // top); this is the top reported to the listener.
        int top = (int) (ev.getRawY() - loc[1]);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so later moves reach this view even when no child took the
                // down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop && ev.getY() < getHeight() / 4f) {
                    dragging = true;
                }
                if (!dragging) {
                    return true;
                }
                // Clamped to 0 through the parent height, so the listener never gets a top outside
                // the parent.
                top = Math.max(0, Math.min(top, getParentHeight()));
                if (listener != null) {
                    listener.onDrag(top);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖到底部附近即关闭
                if (dragging && top > getParentHeight() * 4 / 5) {
                    animateClose();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
