/* Stand-in for the unserved LRecyclerView library: the item click callback of LRecyclerViewAdapter.
   The position is the wrapped adapter's own position (headers not counted). */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
