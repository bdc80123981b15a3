/*
 * An image button the user can drag inside its parent; on release it snaps to the nearer side
 * edge. onTouchEvent records the down point and starts moving the view once the finger passes a
 * threshold. While moving, it clamps the view to the parent bounds and writes the position to
 * static fields on NReadModeActivity. On release it animates the view to an edge, and a shared
 * Handler restores full opacity two seconds later. The normal click handling sees touches only
 * while the button is undragged and resting on a side edge.
 */
package com.calmenia.biblevip.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;

/**
 * 可拖动的FloatActionButton
 **/
public class DragFloatActionButton extends AppCompatImageView {
    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewGroup parent;
    private int lastX;
    private int lastY;
    private boolean isDrag;

    private int parentHeight, parentWidth;

    /**
     * True only when this gesture has not dragged and the view sits exactly at x 0 or at parent
     * width minus its own width. A view resting mid-screen counts as dragged, so a tap there snaps
     * it to an edge instead of clicking.
     */
    private boolean isNotDrag() {
        return !isDrag && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    /**
     * The argument is the finger's raw screen X at release, compared with half the parent width.
     * With a 1080 px parent, a release at 700 is past 540 and snaps right; a release at 300 snaps
     * left.
     */
    private void moveHide(int ry) {
        if (ry >= parentWidth / 2) {
            /*靠右吸附*/
            this.animate().setInterpolator(new DecelerateInterpolator())
                    .setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
            myRunable();
        } else {
            /*靠左吸附*/
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
            oa.setInterpolator(new DecelerateInterpolator());
            oa.setDuration(500);
            oa.start();
            myRunable();
        }
    }

    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(1.0f);
        }
    };

    /**
     * Removing the pending runnable first keeps a single reset queued, so each release pushes the
     * opacity reset to two seconds after the latest one.
     */
    private void myRunable() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);
    }

    private float sx = 0;
    private float sy = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取手指触摸点的屏幕坐标
        int rx = (int) event.getRawX();
        int ry = (int) event.getRawY();
        boolean handled = false;
        int id = event.getAction() & MotionEvent.ACTION_MASK;
        switch (id) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(1.0f);
                setPressed(true);
                isDrag = false;
                sx = event.getRawX();
                sy = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rx;
                lastY = ry;
                // The parent size is cached on every down because the move case clamps against it.
                if (getParent() != null) {
                    parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Manhattan distance in screen coordinates from the down point. For example,
                // 20 px right plus 15 px down gives 35, which counts as a drag.
                if (isDrag || Math.abs(event.getRawX() - sx) + Math.abs(event.getRawY() - sy) > 30) {//满足大于30的距离，才算拖动
                    // A parent with zero width or height has not been measured, so the move is not
                    // taken as a drag.
                    if (parentHeight > 0.2 && parentWidth > 0.2) {
                        isDrag = true;
                        setAlpha(1.0f);
                        // 这里加上手指滑动的位移
                        int dx = rx - lastX;
                        int dy = ry - lastY;

                        int distance = (int) Math.sqrt(dx * dx + dy * dy);
                        // A move with no travel since the previous event clears the drag flag and
                        // leaves the view in place.
                        if (distance == 0) {
                            isDrag = false;
                            break;
                        }

                        float xl = getX() + dx;
                        float yl = getY() + dy;
                        // This keeps the view fully inside the parent: with a 1080 px parent and a
                        // 120 px view, an x of 1000 becomes 960 and a negative x becomes 0.
                        if (xl < 0) {
                            xl = 0;
                        } else if (xl > parentWidth - getWidth()) {
                            xl = parentWidth - getWidth();
                        }
                        if (yl < 0) {
                            yl = 0;
                        } else if (yl + getHeight() > parentHeight) {
                            yl = parentHeight - getHeight();
                        }
                        NReadModeActivity.intercept_x = xl;
                        NReadModeActivity.intercept_y = yl;
                        // 设置View的左上角的位置，位移。
                        setX(xl);
                        setY(yl);
                        // 获取手指当前位置
                        lastX = rx;
                        lastY = ry;
                    } else {
                        isDrag = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on a button already parked at an edge only restarts the opacity timer; any
                // other release clears the pressed state and snaps the button to an edge.
                if (isNotDrag()) {
                    myRunable();
                } else {
                    setPressed(false);
                    // 开启动画吸附到边缘
                    moveHide(rx);
                }
                break;
            default:
                break;
        }
        // 再次拦截，我们只想拖动，不想干其他的
        //如果不拖动，调用super.onTouchEvent(event)
        if (isNotDrag()) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }
}
