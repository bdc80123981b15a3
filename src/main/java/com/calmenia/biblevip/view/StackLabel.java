/*
 * Shows a list of strings as single-line TextView labels in a wrapping flow layout. Every setter
 * that changes the labels or their look calls rebuild, which discards all child views and creates
 * one label per string with the current background, text colour and delete image. onMeasure and
 * onLayout then place the labels with the same row-wrapping rule, so the two must stay in step.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.utils.inter.OnLabelClickListener;

import org.xutils.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Labels laid out left to right, wrapping into rows. In delete mode every label shows the delete
 * image; a tap on a label reports its index, view and text either way.
 */
public class StackLabel extends ViewGroup {

    private List<String> labels;
    private int labelBackground;
    private ColorStateList textColor;
    private boolean deleteButton;
    private int deleteButtonImage;
    private OnLabelClickListener onLabelClickListener;
    /**
     * Gap in px between labels in a row and between rows, fixed at 8dp.
     */
    private final int spacing;

    public StackLabel(Context context) {
        this(context, null);
    }

    public StackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtil.dip2px(8);
    }

    /** The labels shown; null until labels are set. */
    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size, and
        // addLabelHead or remove would otherwise throw on it.
        setLabels(labels == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(labels)));
    }

    public void setLabels(List<String> labels) {
        // A given list is stored itself, not copied, so addLabelHead and remove change the
        // caller's list too.
        this.labels = labels == null ? new ArrayList<String>() : labels;
        rebuild();
    }

    /** Puts a label first. */
    public void addLabelHead(String label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(0, label);
        rebuild();
    }

    public void remove(String label) {
        // Removes only the first equal entry, and rebuilds only when one was found.
        if (labels != null && labels.remove(label)) {
            rebuild();
        }
    }

    public boolean isDeleteButton() {
        return deleteButton;
    }

    public void setDeleteButton(boolean deleteButton) {
        this.deleteButton = deleteButton;
        rebuild();
    }

    public void setDeleteButtonImage(int resId) {
        deleteButtonImage = resId;
        rebuild();
    }

    public void setLabelBackground(int resId) {
        labelBackground = resId;
        rebuild();
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
        rebuild();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        onLabelClickListener = listener;
    }

    private void rebuild() {
        removeAllViews();
        if (labels == null) {
            return;
        }
        int paddingH = DensityUtil.dip2px(12);
        int paddingV = DensityUtil.dip2px(5);
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            final TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setPadding(paddingH, paddingV, paddingH, paddingV);
            if (labelBackground != 0) {
                label.setBackgroundResource(labelBackground);
            }
            if (textColor != null) {
                label.setTextColor(textColor);
            }
            // The delete image is shown only when delete mode is on and an image has been set.
            if (deleteButton && deleteButtonImage != 0) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, deleteButtonImage, 0);
                label.setCompoundDrawablePadding(DensityUtil.dip2px(4));
            }
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLabelClickListener != null) {
                        // index is fixed when the label is built; it stays right because every
                        // change to labels rebuilds all views, while the text is read at click
                        // time.
                        onLabelClickListener.onClick(index, label, label.getText().toString());
                    }
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A label wraps when it would pass the right padding, except as the first of a row, so
            // a label wider than the row gets a row of its own. For example, width 300, no padding
            // and 8 px spacing with three 100 px labels: x goes 0, 108, 216, and 216 + 100 > 300
            // sends the third to a new row.
            if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The spacing after each row's last label is not counted; the height is the last row's top
        // plus its tallest label plus bottom padding, and resolveSize fits it to the parent's
        // limits.
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the sizes measured in onMeasure and the same wrap test, so positions match the
        // height that was measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
