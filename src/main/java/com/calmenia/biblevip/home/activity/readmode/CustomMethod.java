/*
 * A LinkMovementMethod shared as a lazily created singleton that also tracks a long press. Only
 * events within 5 px of the last down reach touchListener and the normal link handling. A down
 * sets pendingLongPress and schedules a 250 ms check that promotes it to longPressed. A move
 * beyond 10 px clears pendingLongPress, and every up clears both flags. Callers poll
 * isLongPressed, and onTouchEvent always returns false.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmenia.httplib.utils.Logger;

public class CustomMethod extends LinkMovementMethod {

    // 继承 LinkMovementMethod,记录长按状态

    //region 单例模式
    public static CustomMethod instance;

    /**
     * Creates the instance on the first call; later calls return the same object, so the touch
     * origin, the listener and both flags are shared by every widget that uses it.
     */
    public static CustomMethod getInstance() {
        if (instance == null) {
            instance = new CustomMethod();
        }
        return instance;
    }
    //endregion


    public float downX, downY;

    /**
     * Sees only events within 5 px of the last down, before the link handling runs.
     */
    public View.OnTouchListener touchListener;

    //region 长按事件
    public boolean longPressed;
    /**
     * Set true by a down; the delayed task promotes it to longPressed only if no far move or up
     * has cleared it within 250 ms.
     */
    public volatile boolean pendingLongPress;

    public boolean isLongPressed() {
        return longPressed;
    }

    //endregion

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }


    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {


        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // Distance is measured from the last down, so a down event itself gives 0 and always takes
        // the first branch.
        float disX = Math.abs(event.getX() - downX);
        float disY = Math.abs(event.getY() - downY);
        float maxYX = Math.max(disX, disY);

        Logger.d("test", "maxYX:" + maxYX);
        // Under 5 px the event reaches touchListener and the link handling. From 5 to 10 px
        // nothing happens beyond an up ending the press. Over 10 px only a move or an up cancels
        // the pending long press.
        if (maxYX < 5) {

            if (touchListener != null) {
                this.touchListener.onTouch(widget, event);
            }

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    //region 长按事件
                    pendingLongPress = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (pendingLongPress) {
                                longPressed = true;
                            }
                        }
                    }, 250);
                    //endregion

                    Logger.d("test", "CustomMovementMethodOnTouchACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    //region 长按事件
                    pendingLongPress = false;
                    if (longPressed) {
                        longPressed = false;

                    }
                    //endregion
                    Logger.d("test", "CustomMovementMethodOnTouchACTION_UP");
                    break;
            }
            // Link taps are handled only for events that stayed within 5 px of the down.
            super.onTouchEvent(widget, buffer, event);
        } else if (maxYX > 10) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    //region 长按事件
                    pendingLongPress = false;

                    //endregion

                    Logger.d("test", "CustomMovementMethodOnTouchACTION_MOVE");
                    break;
            }

        }
        // Applied whatever the distance, so even an up after a long drag ends the press state.
        if (action == MotionEvent.ACTION_UP) {
            pendingLongPress = false;
            longPressed = false;
        }
        return false;
    }
}
