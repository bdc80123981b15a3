package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A verse line with its number hanging in the left margin: the body is indented by the layout
 * margin and the verse number sits right-aligned in that margin, on the first line.
 */
public class SgTextView extends FrameLayout {

    private final TextView tv_vid;
    private final TextView tv_body;

    public SgTextView(Context context) {
        this(context, null);
    }

    public SgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_body = new TextView(context);
        addView(tv_body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv_vid = new TextView(context);
        tv_vid.setGravity(Gravity.END | Gravity.TOP);
        tv_vid.setSingleLine(true);
        addView(tv_vid, new LayoutParams(0, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
    }

    public TextView getTv_body() {
        return tv_body;
    }

    /** Width of the left margin the verse number stands in, in px. */
    public void setLayoutMargin(int margin) {
        tv_body.setPadding(margin, 0, 0, 0);
        LayoutParams params = (LayoutParams) tv_vid.getLayoutParams();
        params.width = margin;
        tv_vid.setLayoutParams(params);
        tv_vid.setPadding(0, 0, margin / 4, 0);
    }

    public void setGravity(int gravity) {
        tv_body.setGravity(gravity);
    }

    public void setLineSpacing(float add, float mult) {
        tv_body.setLineSpacing(add, mult);
    }

    public void setText(CharSequence text) {
        tv_body.setText(text);
    }

    public void setTextColor(int color) {
        tv_body.setTextColor(color);
        tv_vid.setTextColor(color);
    }

    /** Body size in sp; the verse number is drawn smaller. */
    public void setTextSize(float size) {
        tv_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv_vid.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * 0.6f);
        // Moves the smaller number down onto the body's first baseline.
        float bodyAscent = -tv_body.getPaint().ascent();
        float vidAscent = -tv_vid.getPaint().ascent();
        tv_vid.setTranslationY(Math.max(0, bodyAscent - vidAscent));
    }

    public void setTypeface(Typeface typeface) {
        tv_body.setTypeface(typeface);
    }

    /**
     * Shows the verse number only where a verse starts: when vid differs from the verse of the
     * line before (lastVid). A number of "0" is never shown.
     */
    public void setVidText(String vid, String lastVid) {
        if (vid == null || "0".equals(vid) || vid.equals(lastVid)) {
            tv_vid.setText("");
        } else {
            tv_vid.setText(vid);
        }
    }

    public void setVidTextColor(int color) {
        tv_vid.setTextColor(color);
    }
}
