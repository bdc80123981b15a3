/* Stand-in for the unserved CircleProgressView library: a ring drawn in the normal colour with an
   arc over it in the progress colour for progress/max, starting at the top, clockwise. */
package com.king.view.circleprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CircleProgressView extends View {
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed to View, and none of the library's XML attributes are read. Stroke
     * width and colours stay at the fixed values set here unless the setters change them.
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mNormalPaint, mProgressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        mNormalPaint.setColor(0xFFC8C8C8);
        mProgressPaint.setColor(0xFF4FCAF9);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /** The ring's colour (ARGB). */
    public void setNormalColor(int color) {
        mNormalPaint.setColor(color);
        invalidate();
    }

    /** The progress arc's colour, as a colour resource. */
    public void setProgressColorResource(int colorResource) {
        mProgressPaint.setColor(ContextCompat.getColor(getContext(), colorResource));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mNormalPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(mOval, 0, 360, false, mNormalPaint);
        if (mMax > 0) {
            float sweep = 360f * Math.max(0, Math.min(mProgress, mMax)) / mMax;
            canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        }
    }
}
