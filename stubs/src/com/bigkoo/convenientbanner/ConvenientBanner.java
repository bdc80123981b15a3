/* Stand-in for the unserved ConvenientBanner library: a ViewPager of pages made by the holders of
   a CBViewHolderCreator, one per item of the list, with a row of indicator dots at the bottom.
   setCanLoop(true) lets it page past the last item back to the first; setManualPageable(false)
   stops the user from paging by hand. */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    /** With looping on, the pager holds this many rounds of the items and starts in the middle. */
    private static final int LOOP_ROUNDS = 300;

    private final BannerViewPager mViewPager;
    private final LinearLayout mIndicatorLayout;
    private final List<ImageView> mIndicators = new ArrayList<>();
    private CBViewHolderCreator mHolderCreator;
    private List<T> mData = new ArrayList<>();
    private boolean mCanLoop = true;
    private int[] mPageIndicatorIds;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new BannerViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(10);
        addView(mIndicatorLayout, indicatorParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows one page per item, each made by a new holder from the creator. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> data) {
        mHolderCreator = holderCreator;
        mData = data != null ? data : new ArrayList<T>();
        resetAdapter();
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        resetAdapter();
        return this;
    }

    public ConvenientBanner<T> setManualPageable(boolean manualPageable) {
        mViewPager.mManualPageable = manualPageable;
        return this;
    }

    /** The dots' drawables: [0] for the other pages, [1] for the page shown. */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
        mPageIndicatorIds = pageIndicatorIds;
        mIndicatorLayout.removeAllViews();
        mIndicators.clear();
        // An array of fewer than two drawables gives no dots here, where the library's banner
        // reads both entries anyway. Each dot gets 5 dp of side padding here, where the library
        // pads by 5 px.
        if (pageIndicatorIds != null && pageIndicatorIds.length >= 2) {
            for (int i = 0; i < mData.size(); i++) {
                ImageView dot = new ImageView(getContext());
                dot.setPadding(dp(5), 0, dp(5), 0);
                mIndicatorLayout.addView(dot);
                mIndicators.add(dot);
            }
        }
        updateIndicators();
        return this;
    }

    private boolean loops() {
        return mCanLoop && mData.size() > 1;
    }

    private void resetAdapter() {
        int current = realPosition(mViewPager.getCurrentItem());
        mViewPager.setAdapter(new BannerPagerAdapter());
        int start = loops() ? mData.size() * (LOOP_ROUNDS / 2) : 0;
        mViewPager.setCurrentItem(start + Math.min(current, Math.max(mData.size() - 1, 0)), false);
        if (mIndicators.size() != mData.size() && mPageIndicatorIds != null) {
            setPageIndicator(mPageIndicatorIds);
        } else {
            updateIndicators();
        }
    }

    private int realPosition(int pagerPosition) {
        return mData.isEmpty() ? 0 : pagerPosition % mData.size();
    }

    private void updateIndicators() {
        if (mPageIndicatorIds == null || mPageIndicatorIds.length < 2) {
            return;
        }
        int current = realPosition(mViewPager.getCurrentItem());
        for (int i = 0; i < mIndicators.size(); i++) {
            mIndicators.get(i).setImageResource(mPageIndicatorIds[i == current ? 1 : 0]);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return loops() ? mData.size() * LOOP_ROUNDS : mData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int realPosition = realPosition(position);
            Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, mData.get(realPosition));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** A ViewPager that can refuse paging by hand. */
    private static class BannerViewPager extends ViewPager {
        boolean mManualPageable = true;

        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mManualPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mManualPageable && super.onTouchEvent(ev);
        }
    }
}
