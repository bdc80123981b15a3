/* Stand-in for the BGA adapter library (the served one is built on the old support RecyclerView):
   told when a child view registered with BGAViewHolderHelper.setItemChildLongClickListener is
   long-pressed; true consumes the long press. */
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildLongClickListener {
    boolean onItemChildLongClick(ViewGroup parent, View childView, int position);
}
