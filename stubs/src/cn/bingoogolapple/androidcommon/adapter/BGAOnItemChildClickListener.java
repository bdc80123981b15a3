/* Stand-in for the BGA adapter library (the served one is built on the old support RecyclerView):
   told when a child view registered with BGAViewHolderHelper.setItemChildClickListener is clicked. */
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
