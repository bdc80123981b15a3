/* Stand-in for the unserved LRecyclerView library: called on pull-to-refresh and on refresh(). */
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
