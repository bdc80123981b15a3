/* Stand-in for the BGA adapter library (the served one is built on the old support RecyclerView):
   the androidx ViewHolder of BGARecyclerViewAdapter; it carries the row's BGAViewHolderHelper. */
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BGARecyclerViewHolder extends RecyclerView.ViewHolder {
    final BGAViewHolderHelper mViewHolderHelper;

    BGARecyclerViewHolder(BGARecyclerViewAdapter<?> adapter, RecyclerView recyclerView, View itemView) {
        super(itemView);
        mViewHolderHelper = new BGAViewHolderHelper(adapter, recyclerView, this);
    }

    BGAViewHolderHelper getViewHolderHelper() {
        return mViewHolderHelper;
    }
}
