/* Stand-in for the unserved SmartRefreshLayout v1 library: called by the refresh layout when a
   pull is let go of past the trigger height. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
