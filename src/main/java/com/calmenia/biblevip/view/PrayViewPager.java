package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.utils.inter.PrayScrollListener;

/**
 * ViewPager of the prayer room whose swiping the screen switches on and off. A swipe it does not
 * let through (any swipe while scrolling is off; with scrollRight on, a swipe towards the next
 * page) is reported to the PrayScrollListener instead: pray(true) for the previous page,
 * pray(false) for the next. Each gesture is reported until the listener calls
 * setNeedListen(false); the next gesture listens again.
 */
public class PrayViewPager extends ViewPager {

    private boolean scroll = true;
    private boolean scrollRight;
    private boolean needListen = true;
    private PrayScrollListener prayScrollListener;
    private final int touchSlop;
    private float downX;

    public PrayViewPager(Context context) {
        this(context, null);
    }

    public PrayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setScrollRight(boolean scrollRight) {
        this.scrollRight = scrollRight;
    }

    public void setNeedListen(boolean needListen) {
        this.needListen = needListen;
    }

    public void setPrayScrollListener(PrayScrollListener listener) {
        prayScrollListener = listener;
    }

    /** Whether the gesture goes on to the pager; reports a held-back swipe. */
    private boolean watch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                needListen = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    boolean toPrevious = dx > 0;
                    boolean held = !scroll || (scrollRight && !toPrevious);
                    if (held) {
                        if (needListen && prayScrollListener != null) {
                            prayScrollListener.pray(toPrevious);
                        }
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return watch(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pass = watch(ev);
        return pass ? super.onTouchEvent(ev) : true;
    }
}
