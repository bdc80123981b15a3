/* Stand-in for the unserved SmartRefreshLayout v1 library: the body of the classic header, a
   title with an image (arrow or progress) beside it. setDrawableSize(size) sets the image size in
   dp; 0 hides the image. */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InternalClassics<T extends InternalClassics<T>> extends RelativeLayout {
    protected final LinearLayout mCenterLayout;
    protected final ImageView mImageView;
    protected final TextView mTitleText;

    public InternalClassics(Context context) {
        this(context, null);
    }

    public InternalClassics(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(20);
        setPadding(0, padding, 0, padding);
        setMinimumHeight(dp(60));
        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCenterLayout.addView(mTitleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCenterLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, centerParams);

        // This stub has a single image view for both the arrow and the progress image, while the
        // library's classic header keeps a separate arrow view and a separate progress view.
        mImageView = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dp(20), dp(20));
        imageParams.addRule(CENTER_VERTICAL);
        imageParams.addRule(LEFT_OF, mCenterLayout.getId());
        imageParams.rightMargin = dp(20);
        addView(mImageView, imageParams);
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    /** The image's size in dp; 0 hides it. */
    public T setDrawableSize(float size) {
        LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
        params.width = dp(size);
        params.height = dp(size);
        mImageView.setLayoutParams(params);
        mImageView.setVisibility(size > 0 ? VISIBLE : GONE);
        return self();
    }
}
