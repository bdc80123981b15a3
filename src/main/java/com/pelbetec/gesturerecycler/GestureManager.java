/*
 * A Builder collects a RecyclerView and two switches. build creates an ItemTouchHelper around the
 * inner Callback, attaches it to the view and records it in a static map, so GestureAdapter can
 * find it and start drags from a handle. The Callback picks each row's allowed directions from the
 * holder's canDrag and canSwipe. It forwards moves, swipes and the end of every gesture to the
 * adapter's package-level hooks. Building a second manager for the same RecyclerView replaces its
 * map entry.
 */
package com.pelbetec.gesturerecycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Attaches drag-to-reorder and swipe-to-remove to a RecyclerView whose adapter is a
 * GestureAdapter.
 */
public class GestureManager {
    /**
     * Weak keys let a RecyclerView be collected despite its entry. The value is also weak, so the
     * entry alone does not keep a helper alive, and helperOf may return null once nothing else
     * holds it.
     */
    private static final Map<RecyclerView, WeakReference<ItemTouchHelper>> HELPERS = new WeakHashMap<>();
    private final ItemTouchHelper touchHelper;

    static ItemTouchHelper helperOf(RecyclerView recyclerView) {
        WeakReference<ItemTouchHelper> ref = HELPERS.get(recyclerView);
        // null when no manager was built for this view or its helper has been collected.
        return ref == null ? null : ref.get();
    }

    private GestureManager(Builder builder) {
        touchHelper = new ItemTouchHelper(new Callback(builder.swipeEnabled, builder.longPressDragEnabled));
        // The helper is attached before it is recorded, so any helper that helperOf returns is
        // already attached.
        touchHelper.attachToRecyclerView(builder.recyclerView);
        HELPERS.put(builder.recyclerView, new WeakReference<>(touchHelper));
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean swipeEnabled;
        private boolean longPressDragEnabled;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        // 滑动删除
        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        // 长按拖动
        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        // 生效
        public GestureManager build() {
            return new GestureManager(this);
        }
    }

    private static class Callback extends ItemTouchHelper.Callback {
        private final boolean swipeEnabled;
        private final boolean longPressDragEnabled;

        Callback(boolean swipeEnabled, boolean longPressDragEnabled) {
            this.swipeEnabled = swipeEnabled;
            this.longPressDragEnabled = longPressDragEnabled;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Holders that are not GestureViewHolder may be dragged but never swiped.
            boolean canDrag = !(viewHolder instanceof GestureViewHolder) || ((GestureViewHolder) viewHolder).canDrag();
            boolean canSwipe = swipeEnabled && viewHolder instanceof GestureViewHolder && ((GestureViewHolder) viewHolder).canSwipe();
            int dragFlags;
            // Grids can be dragged in all four directions. Every other layout, a horizontal list
            // included, is dragged only up and down.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // START and END follow the layout direction, so right-to-left layouts swipe the same
            // way in logical terms.
            return makeMovementFlags(canDrag ? dragFlags : 0, canSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // When false, a drag can start only from a row's handle, through GestureAdapter.
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // A global switch; whether each row may be swiped is decided in getMovementFlags.
            return swipeEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            if (!(recyclerView.getAdapter() instanceof GestureAdapter)) {
                return false;
            }
            // A target row that cannot be dragged refuses moves onto it, so fixed rows keep their
            // place.
            if (target instanceof GestureViewHolder && !((GestureViewHolder) target).canDrag()) {
                return false;
            }
            // The adapter's result tells ItemTouchHelper whether the step really moved the row.
            return ((GestureAdapter<?, ?>) recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The removal position comes from getAdapterPosition and is passed to the adapter's
            // hook.
            RecyclerView.Adapter<?> adapter = viewHolder.getBindingAdapter();
            if (adapter instanceof GestureAdapter) {
                ((GestureAdapter<?, ?>) adapter).onItemDismissed(viewHolder.getAdapterPosition());
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // super restores the row's default drawing state before the holder and adapter are
            // told the gesture ended.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof GestureViewHolder) {
                ((GestureViewHolder) viewHolder).onItemClear();
            }
            // Also runs after a swipe; there dragFrom is -1, so the adapter reports no reorder.
            if (recyclerView.getAdapter() instanceof GestureAdapter) {
                ((GestureAdapter<?, ?>) recyclerView.getAdapter()).onItemMoveEnded(viewHolder.getAdapterPosition());
            }
        }
    }
}
