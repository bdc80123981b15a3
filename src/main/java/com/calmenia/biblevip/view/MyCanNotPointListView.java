/*
 * List view that grows to the full height of its rows instead of scrolling internally, and never
 * intercepts hover events.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyCanNotPointListView extends ListView {

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Returning false lets hover events pass through to the rows.
        return false;
    }

    public MyCanNotPointListView(Context context) {
        super(context);
    }

    public MyCanNotPointListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCanNotPointListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部内容，不在内部滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // The AT_MOST spec allows any height up to a very large bound, so every row is measured
        // and shown at once and the list has no internal scroll.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
