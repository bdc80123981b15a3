/*
 * Builds a vertical pair of TextViews in code: the content, limited to three lines while folded,
 * and a toggle below it that flips the expanded flag. setText and each toggle tap run applyState,
 * which sets the line limit and the toggle label and then, after layout, decides whether the
 * toggle is needed at all. New text always starts folded.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;

/**
 * Text shown folded to a few lines, with a toggle under it that unfolds and folds it again. The
 * toggle shows only when the text is longer than the folded lines.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int FOLDED_LINES = 3;

    private final TextView mContentText;
    private final TextView mToggleText;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentText = new TextView(context);
        // Ends a cut-off folded text with an ellipsis, which applyState reads to find out that
        // text was hidden.
        mContentText.setEllipsize(TextUtils.TruncateAt.END);
        addView(mContentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggleText = new TextView(context);
        // Hidden until applyState finds the text longer than the folded limit.
        mToggleText.setVisibility(GONE);
        addView(mToggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mToggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyState();
            }
        });
    }

    public void setText(CharSequence text) {
        expanded = false;
        mContentText.setText(text);
        applyState();
    }

    public void setmContentTextColor(int color) {
        mContentText.setTextColor(color);
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the limit, so the whole text shows when expanded.
        mContentText.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        mToggleText.setText(expanded ? R.string.close : R.string.expand);
        // The line count is known only once the text is laid out.
        mContentText.post(new Runnable() {
            @Override
            public void run() {
                // Once expanded the toggle stays, so the text can be folded again; while folded,
                // an ellipsis on the last line or a line count above the limit marks the text as
                // long. getLayout is null before the first layout, hence the null check.
                boolean longText = expanded || (mContentText.getLayout() != null
                        && mContentText.getLayout().getEllipsisCount(mContentText.getLineCount() - 1) > 0)
                        || mContentText.getLineCount() > FOLDED_LINES;
                mToggleText.setVisibility(longText ? VISIBLE : GONE);
            }
        });
    }
}
