/*
 * A ScrollView whose touch interception can be switched off at runtime. After setNeedDis(true),
 * onInterceptTouchEvent never claims a gesture, so child views keep the whole touch stream.
 * Passing false restores normal ScrollView behaviour.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DisScrollerView extends ScrollView {
    private boolean isNeedDis = false;

    public DisScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisScrollerView(Context context) {
        super(context);
    }

    public DisScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isNeedDis) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setNeedDis(boolean needDis) {
        this.isNeedDis = needDis;
    }
}
