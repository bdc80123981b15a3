/* Stand-in for the unserved TwinklingRefreshLayout library: a layout around one scrolling child
   (the web view of view.WebLayout). setPureScrollModeOn() turns on pure scroll mode: pulled past its top or bottom,
   the child follows the finger (damped) and springs back when let go; nothing refreshes. */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final float DAMPING = 0.4f;

    private final int mTouchSlop;
    private boolean mPureScrollMode;
    private float mDownY;
    private float mLastY;
    private boolean mOverScrolling;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes are not read, unlike in the library, so pure scroll mode can only be
        // turned on with setPureScrollModeOn().
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Pure scroll mode: over-scroll bounce at both ends, no refresh and no load-more. */
    public void setPureScrollModeOn() {
        mPureScrollMode = true;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        // Outside pure scroll mode, touches go to FrameLayout unchanged. There is no
        // pull-to-refresh or load-more, which the library gives by default.
        if (!mPureScrollMode || content == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                mOverScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if ((dy > mTouchSlop && !content.canScrollVertically(-1))
                        || (dy < -mTouchSlop && !content.canScrollVertically(1))) {
                    mOverScrolling = true;
                    mLastY = event.getY();
                }
                break;
            default:
                break;
        }
        return mOverScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (!mPureScrollMode || content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                content.setTranslationY(content.getTranslationY() + dy * DAMPING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOverScrolling = false;
                content.animate().translationY(0f).setDuration(250).start();
                return true;
            default:
                return true;
        }
    }
}
