/*
 * A RelativeLayout whose children can be sized by percentage through a PercentLayoutHelper bound
 * to it. generateLayoutParams gives each child params that carry the PercentLayoutInfo read from
 * its XML attributes. onMeasure lets the helper adjust the children against the incoming specs,
 * measures, and measures once more if the helper requests it. onLayout then asks the helper to
 * restore the children's original params.
 */
package com.calmenia.biblevip.persent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public final PercentLayoutHelper layoutHelper;

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Both constructors create the helper, so layoutHelper is set whichever one inflation uses.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutHelper = new PercentLayoutHelper(this);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restoring after super.onLayout keeps the adjusted params in force for positioning and
        // puts the originals back before the next measure.
        layoutHelper.restoreOriginalParams();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper runs before the first super.onMeasure, so that pass sees whatever it changed;
        // the specs are passed through unchanged.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHelper.needsRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        public PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Percent values are parsed from the same attributes as the standard RelativeLayout
            // rules.
            layoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return layoutInfo;
        }

        @Override
        public void setBaseAttributes(TypedArray array,
                                      int widthAttr, int heightAttr) {
            // Width and height are read by the helper instead of the superclass version.
            PercentLayoutHelper.fetchWidthAndHeight(this, array, widthAttr, heightAttr);
        }
    }
}
