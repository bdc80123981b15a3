/*
 * Draws an inline image centred vertically on the text line. It replaces the baseline alignment of
 * `ImageSpan`.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 顶部为0坐标  向下Y增大 所以要使图片居中对齐  y轴需要
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Bitmap b) {
        super(b);
    }

    public CenterAlignImageSpan(Drawable d) {
        super(d);
    }

    /**
     * 重写该方法来实现图文混排居中
     *
     * @param y         基线
     * @param paint 画笔
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

        // 文字中线减去图片高度的一半，使图片垂直居中
        int transY = (fmPaint.descent + y + y + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
        // The save and restore pair keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();

    }


}
