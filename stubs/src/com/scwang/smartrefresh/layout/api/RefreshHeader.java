/* Stand-in for the unserved SmartRefreshLayout v1 library: a header a refresh layout shows above
   its content. The layout sizes it while it is pulled and tells it the state; the header only shows
   it. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    /** The view placed above the content. */
    View getView();

    /** The content is pulled; percent is the pulled height over the trigger height (1 and more: letting go refreshes). */
    void onPulling(float percent);

    void onRefreshing();

    /** The refresh ended (or the pull was let go of before the trigger height). */
    void onFinish();
}
