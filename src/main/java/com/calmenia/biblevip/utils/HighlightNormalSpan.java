/*
 * A LineBackgroundSpan bound to a TextView, a character range and a colour, whose drawBackground
 * reads the line of the range start and the view's font metrics.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

public class HighlightNormalSpan implements LineBackgroundSpan {
    private final TextView v;
    private boolean isVer;
    private int minPosition = -1;
    private int start;
    private int end;
    private int backgroundColor;
    private int size = 0;

    private String TAG = toString();

    /**
     * start and end are character offsets into the TextView's text and are resolved through the
     * view's Layout.
     */
    public HighlightNormalSpan(TextView v, int start, int end, int backgroundColor) {
        this.v = v;
        this.start = start;
        this.end = end;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Looks up the lines of the highlighted range and the font metrics; nothing is drawn.
     */
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lnum) {
        Layout layout = v.getLayout();
        // this.start is the span's stored range, while the start and end parameters are the
        // current line's bounds supplied by the framework.
        int lineStart= layout.getLineForOffset(this.start);
        layout.getLineForOffset(this.end);

        int ascent = v.getPaint().getFontMetricsInt().ascent;
        int fontmatrixTop = v.getPaint().getFontMetricsInt().top;
        int bottomA = v.getPaint().getFontMetricsInt().bottom;
        int top2 = v.getPaint().getFontMetricsInt().top;
    }
}
