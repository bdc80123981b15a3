/*
 * Connects ItemTouchHelper to an AdapterItemTouch so that list rows can be reordered by vertical
 * drag. onMove forwards the two adapter positions to moveItem, and onMoved then calls
 * refreshMovedItems so both rows are rebound. Whether a long press starts a drag is asked of the
 * adapter each time. Automatic swipe is turned off, and onSwiped only refreshes the last moved
 * rows.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BibleSetTouchHelperCallback extends ItemTouchHelper.Callback {
    public AdapterItemTouch adapter;

    public interface AdapterItemTouch {
        void moveItem(int fromPos, int toPos);
        void refreshMovedItems();
        boolean isDragEnabled();
    }

    public BibleSetTouchHelperCallback(AdapterItemTouch adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // RIGHT is declared as a swipe direction, but isItemViewSwipeEnabled returns false, so a
        // user's swipe does not start one by itself.
        int swipeFlags = ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //得到移动的ViewHolder的position
        int fromPos = source.getAdapterPosition();
        //得到目标ViewHolder的position
        int toPos = target.getAdapterPosition();
        adapter.moveItem(fromPos, toPos);
        // Returning true tells ItemTouchHelper the move was applied, which leads it to call
        // onMoved.
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        adapter.refreshMovedItems();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        adapter.refreshMovedItems();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
