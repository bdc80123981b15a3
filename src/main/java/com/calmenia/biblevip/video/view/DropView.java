/*
 * Draws a filled teardrop shape with a bold word centered on it. The constructor reads the fill
 * color and text size from XML attributes and prepares the paints. onMeasure reduces the size to a
 * square and builds the path, which onDraw fills before drawing the word. setWord stores the text,
 * requests a redraw and makes a GONE view visible.
 */
package com.calmenia.biblevip.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

public class DropView extends View {
    /**
     * A radius of 0 means it has not been computed yet. buildPath computes it on the first measure
     * and then keeps it, even if the size changes later.
     */
    public float width, height, radius = 0;
    public Path path;
    public RectF arcRect;
    public Paint fillPaint, textPaint;
    public Paint.FontMetrics fontMetrics;
    public String word;

    public DropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Returns half the distance from the center to a corner. Example: for 100 by 100, r = 50² +
     * 50² = 5000, and sqrt(5000) ≈ 70.7, so the radius is ≈ 35.4.
     */
    public final float computeRadius(float viewWidth, float viewHeight) {
        float r = (viewWidth / 2f) * (viewWidth / 2f) + (viewHeight / 2f) * (viewHeight / 2f);
        return (float) (Math.sqrt(r) / 2.0);
    }
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.DropView);
        // styleable index 1: fill color, index 0: text size
        int color = attrArray.getColor(1, ContextCompat.getColor(context, PersonPre.getDark()?R.color.select_dark:R.color.select_light));
        float textSize = attrArray.getDimension(0, DensityUtil.dip2px(20));
        // recycle must come after both reads; the TypedArray must not be used after it is
        // recycled.
        attrArray.recycle();

        path = new Path();
        arcRect = new RectF();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);

        fontMetrics = new Paint.FontMetrics();
        textPaint = new Paint();
        // The text color contrasts with the theme: black when PersonPre.getDark() is true, white
        // otherwise.
        textPaint.setColor(PersonPre.getDark() ? Color.BLACK : Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        Typeface tf = Typeface.DEFAULT_BOLD;
        textPaint.setTypeface(tf);
        // Metrics are read once here, from the text size set just above. onDraw uses them for
        // vertical centering.
        textPaint.getFontMetrics(fontMetrics);
    }
    public final void buildPath() {
        path.reset();
        radius = radius == 0 ? computeRadius(width, height) : radius;
        // The path starts at the midpoint of the right edge. arcTo first draws a line to the arc
        // start at 45° and sweeps 270° around the circle; close then returns to the start, which
        // forms the drop's point. Example, 100 by 100: the arc runs from about (75,75) to (75,25),
        // and the tip is at (100,50).
        path.moveTo(width,height / 2f);
        float top = height / 2f - radius;
        float left = width / 2f - radius;
        float bottom = top + radius * 2f;
        float right = left + radius * 2f;
        arcRect.top = top;
        arcRect.left = left;
        arcRect.bottom = bottom;
        arcRect.right = right;
        path.arcTo(arcRect, 45, 270);
        path.close();
    }
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, fillPaint);
        if (word != null && !word.isEmpty()) {
            // Only the first character is measured, so centering assumes a one-character word. An
            // empty word is skipped, because end index 1 would exceed its length.
            float textWidth = textPaint.measureText("" + word, 0, 1);
            // ascent is negative and descent positive, so seat = center - (ascent + descent) / 2.
            // Example: ascent -18, descent 5 gives distance -13 and a seat of 50 + 6.5 = 56.5 on a
            // 100 px view.
            float distance = fontMetrics.ascent + fontMetrics.descent;
            float baseline = -distance;
            float seat = height / 2f + baseline / 2f;
            float posX = width / 2f - textWidth / 2f;
            canvas.drawText(word, posX, seat, textPaint);
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Both values become the smaller dimension, so the drop fits in a square. The measured
        // size set by super.onMeasure is left as it was.
        height = height > width ? width : height;
        width = height < width ? height : width;
        buildPath();
    }

    public void setWord(String word) {
        this.word = word;
        this.invalidate();
        // Only GONE is changed to VISIBLE. An INVISIBLE view stays hidden.
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
    }
}
