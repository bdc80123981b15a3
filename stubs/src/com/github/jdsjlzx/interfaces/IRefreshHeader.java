/* Stand-in for the unserved LRecyclerView library: what LRecyclerView.setRefreshHeader takes (the
   project's ArrowRefreshHeader). LRecyclerView sizes the header while it is pulled and tells it the
   state; the header only shows it. */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    /** The view shown above the list while it is pulled or refreshing. */
    View getHeaderView();

    /** The list is being pulled; releaseToRefresh says whether letting go now starts a refresh. */
    void onPull(boolean releaseToRefresh);

    void onRefreshing();

    void refreshComplete();
}
