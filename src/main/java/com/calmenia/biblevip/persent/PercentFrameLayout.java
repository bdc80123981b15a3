/*
 * A FrameLayout whose children can be sized by percentage, with the sizing done by
 * PercentLayoutHelper. Each child's LayoutParams parses its percent info from XML at inflation.
 * onMeasure has the helper rewrite child params from the parent's specs before the normal measure.
 * onLayout then restores the original params, so each pass starts from the XML values.
 */
package com.calmenia.biblevip.persent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    /**
     * Bound to this view so it can reach the children it adjusts and later restores.
     */
    public final PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);
    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PercentFrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returns the percent-aware subclass, so each inflated child carries its parsed
        // percentInfo.
        return new PercentFrameLayout.LayoutParams(this.getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after children are placed, undoing the sizes written during onMeasure.
        this.layoutHelper.restoreOriginalParams();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A second measure runs only when the helper asks for it after the first pass.
        if (this.layoutHelper.needsRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public static class LayoutParams extends FrameLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        public PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentInfo;
        }

        @Override
        public void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
            // Hands the reading of width and height to the helper instead of the FrameLayout
            // default.
            PercentLayoutHelper.fetchWidthAndHeight(this, array, widthAttr, heightAttr);
        }
    }
}
