/*
 * Draws its text with its own size and colour and centres it vertically within the line, whatever
 * the surrounding text's size. getSize measures with the same derived paint, so the reserved width
 * matches what draw paints.
 */
package com.calmenia.biblevip.test;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VerticalAlignTextSpan extends ReplacementSpan {

    public int textSize = -1;
    public int color;

    public final TextPaint createTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        // -1 keeps the inherited size; any other value is multiplied by the paint's density.
        if (textSize != -1) {
            textPaint.setTextSize(textSize * textPaint.density);
        }
        textPaint.setColor(color);
        return textPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint mPaint = createTextPaint(paint);
        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // Shifts the baseline by the gap between the text's centre, y plus half of ascent plus
        // descent, and the line's centre, half of top plus bottom. Example: top 0, bottom 60, y
        // 45, ascent -30, descent 8 gives (90-22)/2 = 34, then 34-30 = 4, so transY is 41 and the
        // text centre sits at 30.
        int transY = y - ((y + y + fontMetricsInt.ascent + fontMetricsInt.descent) / 2 - (top + bottom) / 2);
        canvas.drawText(text, start, end, x, transY, mPaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Paint mPaint = createTextPaint(paint);
        return (int) mPaint.measureText(text, start, end);
    }
}
