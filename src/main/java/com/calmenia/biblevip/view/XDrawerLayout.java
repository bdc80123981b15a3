/*
 * Gates DrawerLayout's touch interception on a homePage flag that callers set through setHomePage.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout whose side drawers open by swiping only while the home page is shown.
 */
public class XDrawerLayout extends DrawerLayout {
    private boolean homePage = true;

    public XDrawerLayout(Context context) {
        super(context);
    }

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Off the home page with both drawers closed nothing is intercepted, so a swipe cannot
        // open a drawer; an open drawer still gets touches and can be closed.
        if (!homePage && !isDrawerOpen(android.view.Gravity.START) && !isDrawerOpen(android.view.Gravity.END)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
