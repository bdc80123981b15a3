/* Stand-in for the unserved LRecyclerView library: the item long-click callback of
   LRecyclerViewAdapter. The position is the wrapped adapter's own position. */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
