/*
 * An image span that centers its drawable vertically on the line and lifts it by lineSpacing.
 * getSize rewrites the font metrics around the image so the line height fits it.
 */
package com.calmenia.biblevip.bibletools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.calmenia.biblevip.utils.PersonPre;

import org.jetbrains.annotations.NotNull;

/**
 * 把图片文字垂直居中，间距根据设置定
 */
public class CenterImageSpan extends ImageSpan {

    /**
     * 垂直偏移量,大于0表示向上偏移
     */
    public int lineSpacing;

    public CenterImageSpan(Context context, int resourceId, int lineSpacing) {
        super(context, resourceId);
        this.lineSpacing=0;
    }

    /**
     * lineSpacing takes the saved line spacing only while read mode is on, and is 0 otherwise.
     */
    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
        if (PersonPre.getReadMode()) {
            lineSpacing = PersonPre.getLineSpaceSave();
        } else {
            lineSpacing = 0;
        }
    }

    @Override
    public void draw(@NotNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NotNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // v starts as the line height minus the image bottom. For example, a 60px line, a 40px
        // image and lineSpacing 10 give v=20, then (20-10)/2=5, so the image is drawn at top+5-10.
        int v = (bottom - top - b.getBounds().bottom);
        //当行距不足垫高图片的大小
        if (v > lineSpacing) {
            v = (v - lineSpacing) / 2;
        } else {
            v = v / 2;
        }
        v = v + top - lineSpacing;
        canvas.translate(x, v);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NotNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A 40px image with a 20px font gives top=15 and bottom=25, so ascent=-25 and
            // descent=15. The returned width is the drawable's right bound.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }
}
