/* Stand-in for the unserved LRecyclerView library: LRecyclerViewAdapter wraps the list's own adapter
   and puts LRecyclerView's refresh header, the views given to addHeaderView, and the load-more footer
   around its items. Item clicks and long clicks report the wrapped adapter's position. */
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows run in this order: the refresh header (when mOwner enables pull refresh), each view in
 * mHeaderViews, the wrapped adapter's items, then one footer (when mOwner enables load more).
 * getInnerOffset converts between the two position spaces; for example, with refresh on and two
 * header views the offset is 3, so row 5 is inner item 2. The fixed rows take view types counting
 * up from Integer.MIN_VALUE and live in a FrameLayout that their single view is moved into on
 * bind. All other types are created, bound and sent view lifecycle calls by the wrapped adapter. A
 * data observer on the wrapped adapter shifts its change notices by the current offset, and
 * findRelativeAdapterPositionIn makes getBindingAdapterPosition report the wrapped position to the
 * click listeners. Under a GridLayoutManager, the span lookup gives the fixed rows the full width.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /** Set by LRecyclerView.setAdapter: it supplies the refresh header and the footer. */
    LRecyclerView mOwner;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int offset = getInnerOffset();
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + offset + i, toPosition + offset + i);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void addHeaderView(View view) {
        if (view == null || mHeaderViews.contains(view)) {
            return;
        }
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    private boolean hasRefreshHeader() {
        return mOwner != null && mOwner.isPullRefreshEnabled();
    }

    private boolean hasFooter() {
        return mOwner != null && mOwner.isLoadMoreEnabled();
    }

    /** Rows before the wrapped adapter's first item. */
    int getInnerOffset() {
        return (hasRefreshHeader() ? 1 : 0) + mHeaderViews.size();
    }

    /** Whether the row at this position belongs to LRecyclerView or a header view, not to the items. */
    public boolean isHeaderOrFooter(int position) {
        int offset = getInnerOffset();
        return position < offset || position >= offset + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getInnerOffset() + mInnerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int refresh = hasRefreshHeader() ? 1 : 0;
        if (position < refresh) {
            return TYPE_REFRESH_HEADER;
        }
        int offset = getInnerOffset();
        if (position < offset) {
            return TYPE_HEADER_BASE + position - refresh;
        }
        int inner = position - offset;
        if (inner < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(inner);
        }
        return TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderOrFooter(position)) {
            return RecyclerView.NO_ID;
        }
        return mInnerAdapter.getItemId(position - getInnerOffset());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isFixedType(viewType)) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FixedViewHolder(container);
        }
        final RecyclerView.ViewHolder holder = mInnerAdapter.createViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemLongClickListener.onItemLongClick(v, position);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    private boolean isFixedType(int viewType) {
        return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER
                || (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size());
    }

    private View fixedViewFor(int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return mOwner.getRefreshHeaderContainer();
        }
        if (viewType == TYPE_FOOTER) {
            return mOwner.getFooterView();
        }
        return mHeaderViews.get(viewType - TYPE_HEADER_BASE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            // A header or footer is one view: it moves into whichever row container shows it now.
            FrameLayout container = (FrameLayout) holder.itemView;
            View view = fixedViewFor(getItemViewType(position));
            if (view.getParent() != container) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                container.addView(view);
            }
        } else {
            // bindViewHolder makes the wrapped adapter the holder's binding adapter, so
            // getBindingAdapterPosition() answers its own position (see findRelativeAdapterPositionIn).
            mInnerAdapter.bindViewHolder(holder, position - getInnerOffset());
            // as the library does: a row click listener set on this adapter is (re)set after the
            // wrapped adapter's bind, so it wins over a listener the wrapped adapter set on the row
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getBindingAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) mOnItemClickListener.onItemClick(v, at);
                });
            }
        }
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             @NonNull RecyclerView.ViewHolder viewHolder, int localPosition) {
        if (adapter == this) {
            return localPosition;
        }
        if (adapter == mInnerAdapter && !isHeaderOrFooter(localPosition)) {
            return localPosition - getInnerOffset();
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup innerLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderOrFooter(position)) {
                        return grid.getSpanCount();
                    }
                    return innerLookup != null ? innerLookup.getSpanSize(position - getInnerOffset()) : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
