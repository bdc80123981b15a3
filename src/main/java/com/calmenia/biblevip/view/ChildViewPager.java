/*
 * A ViewPager that turns a near-stationary tap into a callback for the left or right half, and
 * decides during a drag whether its parent may intercept the gesture. onTouchEvent records the
 * down point and reports a tap on release. On each move it asks the parent to keep or release the
 * touch, based on drag direction and the flagStart and flagEnd values set from outside.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPager(解决横向布局与纵向滑动冲突)
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch(View view, int isRight);
	}

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP; x1 holds the same x for the move checks and is
     * not updated during the drag.
     */
    public PointF downPoint = new PointF();
    public float x1 = 0, x2 = 0;
    public boolean flagStart, flagEnd;
    public OnSingleTouchListener onSingleTouchListener;

    public void onSingleTouch(View view, int isRight){
		if(onSingleTouchListener != null){
			onSingleTouchListener.onSingleTouch(view, isRight);
		}
	}


    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                x1 = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                //判断上次触摸点坐标和当前触摸点的坐标，如果距离小于5，计为单击
                // 判断两点位移长度的最简单的计算方法
                float length = PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y);
                if (length < 5) {
                	// Reports 1 for the left half and 2 for the right: on a 400 px wide pager, a
                	// tap at x=150 gives 1. Returning true here skips super.onTouchEvent for this
                	// release.
                	onSingleTouch(this, (downPoint.x < getWidth() / 2) ? 1 : 2);
                	return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag more than 50 px leftward from the down point stops the parent from
                // intercepting unless flagStart is set; a rightward drag does the same with
                // flagEnd. Drags within 50 px leave the parent's setting unchanged.
                if(getChildCount() > 1){
                    x2 = ev.getX();
                    if (x1 - x2 > 50) {
                        if(flagStart){
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }else{
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (x2 - x1 > 50) {
                        if(flagEnd){
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }else{
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }

                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 点击事件回调
     */
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

    public void setPagePosiStart(boolean flag){
        flagStart = flag;
    }

    public void setPagePosiEnd(boolean flag){
        flagEnd = flag;
    }
}
