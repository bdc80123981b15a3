/* Stand-in for the unserved SmartRefreshLayout v1 library: the type of the layout handed to
   OnRefreshListener.onRefresh (the project's view.SmartRefreshLayout implements it). */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
