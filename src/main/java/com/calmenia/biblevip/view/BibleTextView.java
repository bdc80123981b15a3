/*
 * Lays out one Bible verse as a number label (tv_vid) beside a body text view, both inflated from
 * view_layout_text into this RelativeLayout. Typeface, line spacing and color setters act on the
 * number, while text size and content setters act on the body. The number's size is taken from
 * PersonPre, with a separate value in easy-reading mode.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class BibleTextView extends RelativeLayout {
    public TextView tv_vid;
    public TextView layout_text;
    public int textSize;

    public BibleTextView(Context context) {
        this(context, null);
    }

    public BibleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BibleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so initView can
        // find them by id.
        inflater.inflate(R.layout.view_layout_text, this);
        initView();
    }

    private void initView() {
        tv_vid = findViewById(R.id.tv_vid);
        layout_text = findViewById(R.id.layout_text);
    }

    /**
     * Sets the body without link handling; setBibleText does the same and also enables
     * LinkMovementMethod so clickable spans respond to taps.
     */
    public void addTextView(SpannableStringBuilder body) {
        layout_text.setText(body);
    }

    public void setTypeface(Typeface tf) {
        tv_vid.setTypeface(tf);
    }

    public void setTypeface(Typeface tf, int style) {
        tv_vid.setTypeface(tf, style);
    }

    /**
     * Applies to the body only and keeps the value in the public textSize field; the number's size
     * is set in setVidText.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        layout_text.setTextSize(textSize);
    }

    public void setVidText(String vid) {
        // Pads the number with leading spaces to three characters, so "7" becomes "  7" and "12"
        // becomes " 12"; three or more characters stay as they are, and vid must be non-null.
        int length = vid.length();
        switch (length) {
            case 1:
                vid = "  " + vid;
                break;
            case 2:
                vid = " " + vid;
                break;
            case 3:
            default:
                break;
        }
        tv_vid.setText(vid);
        // Re-read from preferences on every call, so a mode or size change shows the next time the
        // number is set.
        int verseIdSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        tv_vid.setTextSize(verseIdSize);
    }


    public void setBibleText(SpannableStringBuilder body) {
        layout_text.setText(body);
        layout_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setLineSpacing(int add, int mult) {
        tv_vid.setLineSpacing(add, mult);
    }

    public void setTextColor(int color) {
        tv_vid.setTextColor(color);
    }
}
