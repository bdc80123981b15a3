/* Stand-in for the BGA adapter library (the served one is built on the old support RecyclerView):
   finds a row's views by id (cached) and registers the child views whose clicks and long presses
   go to the adapter's BGAOnItemChildClickListener / BGAOnItemChildLongClickListener. */
package cn.bingoogolapple.androidcommon.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BGAViewHolderHelper implements View.OnClickListener, View.OnLongClickListener {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final BGARecyclerViewAdapter<?> mAdapter;
    private final RecyclerView mRecyclerView;
    private final BGARecyclerViewHolder mViewHolder;
    private final View mConvertView;

    BGAViewHolderHelper(BGARecyclerViewAdapter<?> adapter, RecyclerView recyclerView, BGARecyclerViewHolder viewHolder) {
        mAdapter = adapter;
        mRecyclerView = recyclerView;
        mViewHolder = viewHolder;
        mConvertView = viewHolder.itemView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public void setItemChildClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setItemChildLongClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnLongClickListener(this);
        }
    }

    private int getPosition() {
        return mViewHolder.getBindingAdapterPosition();
    }

    @Override
    public void onClick(View v) {
        BGAOnItemChildClickListener listener = mAdapter.mOnItemChildClickListener;
        int position = getPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemChildClick(mRecyclerView, v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        BGAOnItemChildLongClickListener listener = mAdapter.mOnItemChildLongClickListener;
        int position = getPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            return listener.onItemChildLongClick(mRecyclerView, v, position);
        }
        return false;
    }
}
