/* Stand-in for the unserved pickerview (LoopView) library: a looping vertical wheel of strings. The
   user drags or flings it; it settles on the item nearest the centre line and reports that index to
   the LoopListener set with setLoopListener. */
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private ArrayList<String> mItems = new ArrayList<>();
    private LoopListener mListener;
    private final boolean mCyclic = true;
    private final int mTextColorCenter = 0xFF2A2A2A;
    private final int mTextColorOut = 0xFFA8A8A8;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /** How far the wheel is turned, in px: item i is at the centre when it is i * item height. */
    private float mOffset;
    private int mReported = -1;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private boolean mFlinging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mLinePaint.setColor(0xFFD5D5D5);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mOffset = clamp(mOffset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int min = mCyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = mCyclic ? Integer.MAX_VALUE / 2 : (int) maxOffset();
                mFlinging = true;
                mScroller.fling(0, (int) mOffset, 0, (int) -velocityY, 0, 0, min, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /** New items; the wheel goes back to the first. */
    public void setArrayList(ArrayList<String> items) {
        mItems = items != null ? items : new ArrayList<String>();
        mScroller.forceFinished(true);
        mOffset = 0;
        mReported = 0;
        requestLayout();
        invalidate();
    }

    /** Turns the wheel to the item, without telling the listener. */
    public void setInitPosition(int index) {
        mScroller.forceFinished(true);
        mOffset = clamp(index * itemHeight());
        mReported = getCurrentItem();
        invalidate();
    }

    /** The index of the item at the centre line. */
    private int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        int position = Math.round(mOffset / itemHeight());
        return mCyclic ? Math.floorMod(position, count) : Math.max(0, Math.min(position, count - 1));
    }

    public void setLoopListener(LoopListener listener) {
        mListener = listener;
    }

    private int itemCount() {
        return mItems.size();
    }

    private float itemHeight() {
        return mTextPaint.getTextSize() * 2f;
    }

    private float maxOffset() {
        return Math.max(itemCount() - 1, 0) * itemHeight();
    }

    private float clamp(float offset) {
        return mCyclic ? offset : Math.max(0, Math.min(offset, maxOffset()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlinging) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Turns to the nearest item, then reports it. */
    private void settle() {
        float target = clamp(Math.round(mOffset / itemHeight()) * itemHeight());
        if (Math.abs(target - mOffset) < 1f) {
            mOffset = target;
            invalidate();
            report();
        } else {
            mScroller.startScroll(0, (int) mOffset, 0, (int) (target - mOffset), 200);
            postInvalidateOnAnimation();
        }
    }

    private void report() {
        int index = getCurrentItem();
        if (index != mReported && itemCount() > 0) {
            mReported = index;
            if (mListener != null) {
                mListener.onItemSelect(index);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = clamp(mScroller.getCurrY());
            invalidate();
            if (mScroller.isFinished()) {
                mFlinging = false;
                settle();
            }
        } else if (mFlinging) {
            mFlinging = false;
            settle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
        if (count == 0) {
            return;
        }
        int base = (int) Math.floor(mOffset / itemHeight);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int position = base + i;
            int index = mCyclic ? Math.floorMod(position, count) : position;
            if (index < 0 || index >= count) {
                continue;
            }
            // Rows are drawn flat, one item height apart; the library's LoopView squeezes the rows
            // towards the top and bottom so the wheel looks curved.
            float y = centerY + position * itemHeight - mOffset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            mTextPaint.setColor(center ? mTextColorCenter : mTextColorOut);
            float baseline = y - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mItems.get(index), centerX, baseline, mTextPaint);
        }
    }
}
