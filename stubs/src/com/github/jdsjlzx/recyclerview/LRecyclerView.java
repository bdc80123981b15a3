/* Stand-in for the unserved LRecyclerView library: a RecyclerView with pull-to-refresh and
   load-more. Pulling down at the top grows the refresh header; letting go past its height calls the
   OnRefreshListener. Scrolling to the end shows the footer and calls the OnLoadMoreListener, until
   setNoMore(true). refreshComplete ends either. The header and footer are rows of the
   LRecyclerViewAdapter set with setAdapter. */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 2f;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private IRefreshHeader mRefreshHeader;
    /** Holds the refresh header; its height is how far the list is pulled. */
    private final FrameLayout mHeaderContainer;
    private final LinearLayout mFooterView;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterText;
    private String mLoadingHint = "";
    private String mNoMoreHint = "";
    private String mNetworkErrorHint = "";

    private float mLastY = -1;
    private LRecyclerViewAdapter mWrapAdapter;

    public LRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderContainer = new FrameLayout(context);
        mHeaderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setRefreshHeader(new DefaultRefreshHeader(context));

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setIndeterminate(true);
        mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterText = new TextView(context);
        mFooterText.setPadding(dp(8), 0, dp(8), 0);
        mFooterView.addView(mFooterText);
        updateFooter();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            mWrapAdapter = (LRecyclerViewAdapter) adapter;
            mWrapAdapter.mOwner = this;
        } else {
            mWrapAdapter = null;
        }
        super.setAdapter(adapter);
    }

    FrameLayout getRefreshHeaderContainer() {
        return mHeaderContainer;
    }

    View getFooterView() {
        return mFooterView;
    }

    boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        if (mPullRefreshEnabled != enabled) {
            mPullRefreshEnabled = enabled;
            notifyWrapper();
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (mLoadMoreEnabled != enabled) {
            mLoadMoreEnabled = enabled;
            notifyWrapper();
        }
    }

    private void notifyWrapper() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setRefreshHeader(IRefreshHeader header) {
        mRefreshHeader = header;
        View view = header.getHeaderView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The footer texts while loading, when there is no more, and after a network error. */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        mLoadingHint = loading;
        mNoMoreHint = noMore;
        // This stub stores the network-error text but never shows it; in LRecyclerView it appears
        // when the footer is put into its network-error state.
        mNetworkErrorHint = noNetwork;
        updateFooter();
    }

    /** Colour resources of the footer's progress indicator, its text and its background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        Context context = getContext();
        mFooterProgress.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, indicatorColor)));
        mFooterText.setTextColor(ContextCompat.getColor(context, hintColor));
        mFooterView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
    }

    /** Starts a refresh as a pull would: shows the header and calls the OnRefreshListener. */
    public void refresh() {
        if (mRefreshing) {
            return;
        }
        scrollToPosition(0);
        startRefresh();
    }

    private void startRefresh() {
        mRefreshing = true;
        mLoadingMore = false;
        mNoMore = false;
        if (mPullRefreshEnabled) {
            setHeaderHeight(getRefreshHeight());
            mRefreshHeader.onRefreshing();
        }
        updateFooter();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** Ends the refresh or load in progress; pageSize is the size of the page just loaded. */
    public void refreshComplete(int pageSize) {
        // This stub never reads pageSize, while LRecyclerView stores it.
        if (mRefreshing) {
            mRefreshing = false;
            mRefreshHeader.refreshComplete();
            setHeaderHeight(0);
        }
        mLoadingMore = false;
        updateFooter();
    }

    /** With true the footer shows the no-more text and load-more stops until the next refresh. */
    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        updateFooter();
    }

    private void updateFooter() {
        if (mLoadingMore) {
            mFooterView.setVisibility(VISIBLE);
            mFooterProgress.setVisibility(VISIBLE);
            mFooterText.setText(mLoadingHint);
        } else if (mNoMore) {
            mFooterView.setVisibility(VISIBLE);
            mFooterProgress.setVisibility(GONE);
            mFooterText.setText(mNoMoreHint);
        } else {
            mFooterView.setVisibility(GONE);
        }
    }

    private int getRefreshHeight() {
        View view = mRefreshHeader.getHeaderView();
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return Math.max(view.getMeasuredHeight(), dp(50));
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(params);
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private boolean isAtTop() {
        return mHeaderContainer.getParent() != null && !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mPullRefreshEnabled || mRefreshing || mWrapAdapter == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = e.getRawY();
                }
                float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (isAtTop() && (deltaY > 0 || getHeaderHeight() > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    mRefreshHeader.onPull(getHeaderHeight() >= getRefreshHeight());
                    if (getHeaderHeight() > 0) {
                        return true;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= getRefreshHeight()) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        mRefreshHeader.refreshComplete();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadMoreListener == null || !mLoadMoreEnabled
                || mRefreshing || mLoadingMore || mNoMore || mWrapAdapter == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (manager == null) {
            return;
        }
        int lastVisible;
        if (manager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            lastVisible = 0;
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            return;
        }
        if (manager.getChildCount() > 0 && lastVisible >= mWrapAdapter.getItemCount() - 2
                && mWrapAdapter.getItemCount() > manager.getChildCount()) {
            mLoadingMore = true;
            updateFooter();
            mLoadMoreListener.onLoadMore();
        }
    }

    /** The header used until setRefreshHeader: a progress indicator. */
    private static class DefaultRefreshHeader implements IRefreshHeader {
        private final FrameLayout mView;
        private final ProgressBar mProgress;

        DefaultRefreshHeader(Context context) {
            mView = new FrameLayout(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            mView.setMinimumHeight(size);
            mProgress = new ProgressBar(context);
            mProgress.setIndeterminate(true);
            mView.addView(mProgress, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        }

        @Override
        public View getHeaderView() {
            return mView;
        }

        @Override
        public void onPull(boolean releaseToRefresh) {
            mProgress.setAlpha(releaseToRefresh ? 1f : 0.4f);
        }

        @Override
        public void onRefreshing() {
            mProgress.setAlpha(1f);
        }

        @Override
        public void refreshComplete() {
            mProgress.setAlpha(0.4f);
        }
    }
}
