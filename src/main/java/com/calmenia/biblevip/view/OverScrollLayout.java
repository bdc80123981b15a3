/*
 * Wraps its first child and turns a drag past that child's scroll limit into an elastic pull.
 * onInterceptTouchEvent watches moves and takes the gesture once the finger passes the touch slop
 * in a direction the child can no longer scroll, provided that end is enabled. onTouchEvent then
 * translates the child and feeds the listener until release, when the child animates back to zero.
 * The pulling flag, shared by the two handlers, carries the direction between them and is reset on
 * each down and each release.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calmenia.biblevip.utils.inter.OnOverScrollListener;

/**
 * Holds a scrolling view and lets it be pulled past its top or bottom: the content follows half
 * the finger distance, the listener hears the distance (positive down from the top, negative up
 * from the bottom), and letting go springs the content back and calls onScrollOver.
 */
public class OverScrollLayout extends FrameLayout {

    /**
     * Both ends start enabled; turning one off leaves every drag in that direction to the child.
     */
    private boolean topOverScrollEnable = true;
    private boolean bottomOverScrollEnable = true;
    private OnOverScrollListener onOverScrollListener;
    private final int touchSlop;
    /**
     * Y of the down event, moved to the point where the pull is taken so the offset starts at
     * zero.
     */
    private float downY;
    /** 1 pulling past the top, -1 past the bottom, 0 not pulling. */
    private int pulling;

    public OverScrollLayout(Context context) {
        this(context, null);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollEnable = enable;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        onOverScrollListener = listener;
    }

    private View content() {
        // Only the first child is moved and checked; with no children, both handlers fall back to
        // the superclass.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture forgets any pull left from the previous one.
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward drag pulls past the top only when the child cannot scroll further up;
                // upward drags mirror this at the bottom with canScrollVertically(1).
                if (dy > touchSlop && topOverScrollEnable && !content.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && bottomOverScrollEnable && !content.canScrollVertically(1)) {
                    pulling = -1;
                }
                if (pulling != 0) {
                    // Rebasing downY here makes the content move from rest instead of jumping by
                    // the slop already travelled.
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        // Otherwise the gesture stays with the child.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || pulling == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Halving gives the resistance: a finger 120 px past the rebased point moves the
                // content 60 px.
                float distance = (ev.getY() - downY) / 2f;
                // Clamped to the side of the pull, so moving back past the start leaves the
                // content at rest rather than pulling the other way; e.g. a top pull with the
                // finger 40 px above the start gives 0.
                distance = pulling > 0 ? Math.max(0, distance) : Math.min(0, distance);
                content.setTranslationY(distance);
                if (onOverScrollListener != null) {
                    if (pulling > 0) {
                        // Values are truncated to whole pixels; bottom pulls arrive negative.
                        onOverScrollListener.onTopOverScroll((int) distance);
                    } else {
                        onOverScrollListener.onBottomOverScroll((int) distance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset before springing back, so later events fall through to the superclass
                // until a new pull starts.
                pulling = 0;
                content.animate().translationY(0).setDuration(200).start();
                if (onOverScrollListener != null) {
                    onOverScrollListener.onScrollOver();
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are consumed while pulling.
                return true;
        }
    }
}
