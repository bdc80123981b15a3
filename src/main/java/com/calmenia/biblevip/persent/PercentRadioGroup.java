/*
 * A RadioGroup whose children can be sized by percentage through a PercentLayoutHelper bound to
 * it. generateLayoutParams builds each child's params with the PercentLayoutInfo read from its
 * attributes. onMeasure hands the parent specs to the helper, measures, and measures again if the
 * helper asks for it; onLayout then has the helper restore the children's original params. Inside
 * a ScrollView with an unspecified height, the height passed to the helper takes a concrete size
 * from the content view or the screen.
 */
package com.calmenia.biblevip.persent;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.ScrollView;

public class PercentRadioGroup extends RadioGroup {

    /**
     * One helper per group, bound to this view; onMeasure and onLayout both go through it.
     */
    public final PercentLayoutHelper layoutHelper;

    public PercentRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutHelper = new PercentLayoutHelper(this);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRadioGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restoring runs after super.onLayout, so children are positioned with whatever the helper
        // changed during measuring.
        layoutHelper.restoreOriginalParams();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the spec handed to the helper is replaced; every super.onMeasure call still
        // receives the original heightMeasureSpec.
        int heightSpec = heightMeasureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED &&
                getParent() != null && getParent() instanceof ScrollView) {
            // 如果父容器是滚动View,则高度设置为屏幕可见区域
            Context context = getContext();
            if (context instanceof Activity) {
                // This reads the content view's measured height, so it gives 0 until that view has
                // been measured once.
                size = ((Activity) context).findViewById(android.R.id.content).getMeasuredHeight();
            } else {
                size = getScreenHeight();
            }
            // The mode stays UNSPECIFIED and only the size changes: a content view measured at
            // 1920 pixels gives UNSPECIFIED with size 1920.
            heightSpec = MeasureSpec.makeMeasureSpec(size, mode);
        }

        // The width spec is rebuilt from its own size and mode, so it carries the same values as
        // widthMeasureSpec.
        layoutHelper.adjustChildren(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec)),
                heightSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHelper.needsRemeasure()) {
            // The extra pass runs only when the helper reports needsRemeasure after the adjusted
            // measure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

// getScreenHeight 获取屏幕高度
// 1.先拿 WindowManager
// 2.用 DisplayMetrics 存储屏幕尺寸
// 3.获取 Display（默认显示器）
// 4.把屏幕信息填充到 metrics
// 5.返回屏幕高度（heightPixels）

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static class LayoutParams extends RadioGroup.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        public PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Percent values are read from the same AttributeSet the superclass constructor
            // consumed, so each child keeps its own PercentLayoutInfo.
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
