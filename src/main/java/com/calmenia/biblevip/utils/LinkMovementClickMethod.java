/*
 * Handles touches on TextView links so that a ClickableSpan's onClick fires on a quick tap or once
 * the finger has been held on it for CLICK_DELAY milliseconds. ACTION_DOWN on a span selects its
 * text, records the time and posts a delayed click. ACTION_UP within the delay clicks directly and
 * drops the pending post, while ACTION_CANCEL or a move of more than 50 pixels also drops it. The
 * single instance from getInstance holds the click time, the Handler and the start point, so every
 * TextView using it shares that state.
 */
package com.calmenia.biblevip.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {
    /**
     * Milliseconds, used both as the tap window on ACTION_UP and as the hold delay before the
     * posted click.
     */
    private static final long CLICK_DELAY = 100;
    private static LinkMovementClickMethod sInstance;
    private long lastClickTime;
    private Handler mHandler;
    private int startX;
    private int startY;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only DOWN and UP are hit-tested: padding is removed and scroll added so the point is in
        // layout coordinates before finding the line and the character offset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The start point is kept in raw view coordinates, the same frame MOVE events use for
            // the 50-pixel test.
            startX = (int) event.getX();
            startY = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: DOWN at 1000 ms and UP at 1060 ms gives 60 < 100, so the click
                    // happens here and the pending post is removed so it does not fire as well;
                    // with UP at 1150 ms the posted click already ran at 1100 ms and nothing more
                    // happens.
                    if ((System.currentTimeMillis() - lastClickTime) < CLICK_DELAY) {
                        // 返回true不会进行该Span自定义的点击 因此此处需要手动模拟点击
                        link[0].onClick(widget);
                    }
                    // Removes every callback on this shared Handler, including one posted for a
                    // different widget.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // 获取起始点字符索引和终点字符索引

                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer
                            .getSpanEnd(link[0]));

                    // 记录此时点击时间
                    lastClickTime = System.currentTimeMillis();

                    if (mHandler == null) {
                        // Created lazily on the first DOWN, so it is bound to the looper of the
                        // thread delivering touch events.
                        mHandler = new Handler();
                    }
                    // 按住超过CLICK_DELAY后触发点击
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            link[0].onClick(widget);
                        }
                    }, CLICK_DELAY);

                }
                // Consuming DOWN and UP over a span keeps LinkMovementMethod's own handling from
                // running for them.
                return true;
            } else {
                // A DOWN or UP outside any span clears the selection, then falls through to the
                // superclass.
                Selection.removeSelection(buffer);
            }
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        // Only distance from the last DOWN or UP point counts; more than 50 pixels on either axis
        // cancels the pending hold click.
        if (action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 从起始点开始移动超过50个像素
            if (Math.abs(x - startX) > 50 || Math.abs(y - startY) > 50) {
                // 移除定时器
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
