/*
 * Paints a flat highlight behind the text between two character offsets of a TextView, one line
 * per drawBackground call. Pixel positions come from the view's Layout for those offsets, not from
 * the span's own range, and the band height depends on whether PersonPre holds a typeface choice.
 * minPosition keeps the lowest line drawn across calls so the start line can be filled in from a
 * lower line.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

import androidx.annotation.FloatRange;

public class HighlightSpan implements LineBackgroundSpan {

    private final TextView view;
    private int start;
    private int end;
    private int backgroundColor;
    private float ratio;
    private boolean isVer;
    /**
     * Lowest line drawn so far, -1 before the first call.
     */
    private int minPosition = -1;
    private boolean isReadMode = false;
    private int size = 0;
    private String TAG = toString();

    public static CharSequence get(TextView view, CharSequence subject, int start, int end, int padding, int backgroundColor) {
        return get(view, subject, start, end, padding, backgroundColor, 0.5f);
    }

    public static CharSequence get(TextView view, CharSequence subject, int start, int end, int padding, int backgroundColor, @FloatRange(from = 0.0f, to = 1.0f) float ratio) {
        SpannableString spannableStr = new SpannableString(subject);
        // The span covers the first end - start characters of subject, while the stored offsets
        // drive the layout lookups.
        spannableStr.setSpan(new HighlightSpan(view, start, end, padding, backgroundColor, ratio), 0, end - start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }

    public HighlightSpan(TextView view, int start, int end, int padding, int backgroundColor, boolean isVer) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.isVer = isVer;
    }

    public HighlightSpan(TextView view, int start, int end, int padding, int backgroundColor, @FloatRange(from = 0.0f, to = 1.0f) float ratio) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.ratio = ratio;
    }

    /**
     * Only this constructor sets size, the left inset used for lines after the start line when
     * isVer is true.
     */
    public HighlightSpan(TextView view, int start, int end, int backgroundColor, boolean isVer, boolean isReadMode, int size) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
        this.isVer = isVer;
        this.isReadMode = isReadMode;
        this.size = size;
    }

    @Override
    public void drawBackground(Canvas c, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        // The start and end parameters are this line's bounds and shadow the fields, so the
        // highlight offsets are always read through this.
        final Layout layout = view.getLayout();
        int startLineNumber = layout.getLineForOffset(this.start);
        int endLineNumber = layout.getLineForOffset(this.end);
        // a is the gap from the font's top to its ascent and c1 its top-to-bottom height: top -30,
        // ascent -25 and bottom 8 give a = 5 and c1 = 38.
        int a = view.getPaint().getFontMetricsInt().ascent - view.getPaint().getFontMetricsInt().top;
        int c1 = view.getPaint().getFontMetricsInt().bottom - view.getPaint().getFontMetricsInt().top;
        // 超出高亮末行一行以上时不绘制
        if (lineNum - endLineNumber > 1) {
            return;
        }

        if (lineNum < minPosition || minPosition < 0) {
            minPosition = lineNum;
        }
        // 当前行不在高亮范围内
        if (startLineNumber > lineNum || lineNum > endLineNumber) {
            //只选择了一行
            if (startLineNumber == endLineNumber && startLineNumber < lineNum) {
                // Given the check above, this runs only for the line right after a single-line
                // highlight; it repaints that highlight one font spacing tall, ending at this
                // line's top minus the extra line spacing.
                final float selectionHeight = paint.getFontSpacing();

                float _left = layout.getPrimaryHorizontal(this.start);
                float _top = top - view.getLineSpacingExtra() - selectionHeight;
                float _right = layout.getPrimaryHorizontal(this.end);
                float _bottom = _top + selectionHeight;

                int color = paint.getColor();
                paint.setColor(backgroundColor);
                c.drawRoundRect(new RectF(_left, _top, _right, _bottom), 0, 0, paint);
                paint.setColor(color);
            }
            return;
        }
        final float selectionHeight = paint.getFontSpacing();

        // 未选择字体时减去 ascent 偏移
        float _bottom = baseline + view.getPaint().getFontMetricsInt().bottom - (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? a : 0);
        float _top = _bottom - (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? (selectionHeight - a) : c1);

        // Only the start line begins at the start offset and only the end line stops at the end
        // offset; other lines use the line's left and right edges.
        final float _left = startLineNumber == lineNum ? layout.getPrimaryHorizontal(this.start) : left;
        final float _right = endLineNumber == lineNum ? layout.getPrimaryHorizontal(this.end) : layout.getLineRight(lineNum);

        int color = paint.getColor();
        paint.setColor(backgroundColor);


        // Lines after the start line are inset by size on the left; the start line is not inset in
        // either branch.
        if (isVer) {
            if (isReadMode && lineNum == startLineNumber) {
                c.drawRoundRect(new RectF(_left, _top, _right, _bottom), 0, 0, paint);
            } else {
                if (lineNum == startLineNumber) {
                    c.drawRoundRect(new RectF(_left, _top, _right, _bottom), 0, 0, paint);
                } else {
                    c.drawRoundRect(new RectF(_left + size, _top, _right, _bottom), 0, 0, paint);
                }

            }

        } else {
            c.drawRoundRect(new RectF(_left, _top, _right, _bottom), 0, 0, paint);
        }
        //补顶部
        if (lineNum == minPosition && startLineNumber < minPosition) {
            float _l, _t, _b, _r;

            _l = layout.getPrimaryHorizontal(this.start);
            _r = layout.getLineRight(startLineNumber);
            _t = top - view.getLineHeight() + view.getPaint().getFontMetricsInt().leading - (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? 0 : a);
            _b = TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID()) ? _t + (selectionHeight - a) : _t + c1;

            c.drawRoundRect(new RectF(_l, _t, _r, _b), 0, 0, paint);
        }
        paint.setColor(color);
    }
}
