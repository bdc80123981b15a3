/* Stand-in for the unserved SmartRefreshLayout v1 library: the classic refresh header. Its title
   shows the text of the state: REFRESH_HEADER_PULLING while pulling, REFRESH_HEADER_RELEASE once
   letting go would refresh, REFRESH_HEADER_REFRESHING while refreshing, REFRESH_HEADER_FINISH when
   finished; REFRESH_HEADER_LOADING is the loading text, a state a header does not have (static, so
   shared by every ClassicsHeader; a null text leaves the title as it was). setEnableLastTime(show)
   shows the time of the last refresh under the title, setArrowDrawable(drawable) sets the arrow
   shown while pulling. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader {
    public static String REFRESH_HEADER_PULLING;
    public static String REFRESH_HEADER_REFRESHING;
    public static String REFRESH_HEADER_LOADING;
    public static String REFRESH_HEADER_RELEASE;
    public static String REFRESH_HEADER_FINISH;

    private final TextView mLastTimeText;
    private Drawable mArrowDrawable;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLastTimeText = new TextView(context);
        mLastTimeText.setVisibility(GONE);
        mCenterLayout.addView(mLastTimeText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTitle(REFRESH_HEADER_PULLING);
    }

    /** Whether the time of the last refresh shows under the title. */
    public ClassicsHeader setEnableLastTime(boolean show) {
        mLastTimeText.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    /** The arrow shown while pulling (null: none). */
    public ClassicsHeader setArrowDrawable(Drawable drawable) {
        mArrowDrawable = drawable;
        mImageView.setImageDrawable(drawable);
        return this;
    }

    private void setTitle(String text) {
        if (text != null) {
            mTitleText.setText(text);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        setTitle(percent >= 1f ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLING);
        mImageView.setImageDrawable(mArrowDrawable);
        mImageView.setRotation(percent >= 1f ? 180f : 0f);
    }

    @Override
    public void onRefreshing() {
        setTitle(REFRESH_HEADER_REFRESHING);
    }

    @Override
    public void onFinish() {
        setTitle(REFRESH_HEADER_FINISH);
        mLastTimeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
    }
}
