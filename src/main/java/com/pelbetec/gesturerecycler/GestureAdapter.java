/*
 * Adapter base that keeps its own copy of the rows and provides package-level hooks that
 * GestureManager's callback calls during gestures. Each drag step runs through a MoveTransaction.
 * The first step's start position is held in dragFrom until the drag ends, so the listener hears
 * one reorder with the start and final positions. Swipes run through a RemoveTransaction, which
 * reports the removed item. A subclass that overrides onBindViewHolder must call this one, or its
 * drag handle is not wired.
 */
package com.pelbetec.gesturerecycler;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetec.gesturerecycler.transactions.MoveTransaction;
import com.pelbetec.gesturerecycler.transactions.RemoveTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list that GestureManager lets the user reorder by dragging and,
 * where enabled, remove by swiping; the listener hears each finished move or removal.
 */
public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnDataChangeListener<T> {
        default void onItemRemoved(T item, int position) {
        }

        default void onItemReorder(T item, int fromPosition, int toPosition) {
        }
    }

    private List<T> data = new ArrayList<>();
    private OnDataChangeListener<T> dataChangeListener;
    /**
     * -1 means no drag is in progress; otherwise it holds the position where the current drag
     * began.
     */
    private int dragFrom = -1;

    public List<T> getData() {
        // Returns the live internal list, not a copy, and changes made through it are not
        // announced to RecyclerView.
        return data;
    }

    public void setData(List<T> list) {
        // Copies the caller's list so later changes to it do not affect the rows. A null list
        // gives an empty one.
        data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    // 清空数据
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setDataChangeListener(OnDataChangeListener<T> listener) {
        this.dataChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Hooks the row's drag handle, if it has one, to start a drag on touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        View handle = holder.getDraggableView();
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts a drag only on the first touch-down and only if the row allows it.
                    // The helper is looked up from the RecyclerView; if no GestureManager was
                    // built for that view, nothing happens.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && holder.canDrag()) {
                        ViewParent parent = holder.itemView.getParent();
                        if (parent instanceof RecyclerView) {
                            ItemTouchHelper helper = GestureManager.helperOf((RecyclerView) parent);
                            if (helper != null) {
                                helper.startDrag(holder);
                            }
                        }
                    }
                    // Returns false so the touch also reaches the handle's own handling.
                    return false;
                }
            });
        }
    }

    // 拖动中的一步
    boolean onItemMove(int fromPosition, int toPosition) {
        // Only the first step of a drag records its start; later steps leave dragFrom alone.
        if (dragFrom == -1) {
            dragFrom = fromPosition;
        }
        MoveTransaction<T> move = new MoveTransaction<>();
        move.adapter = this;
        move.fromPosition = fromPosition;
        move.toPosition = toPosition;
        // The transaction's result goes back to ItemTouchHelper's onMove, which treats true as a
        // completed move.
        return move.execute();
    }

    // 松手
    void onItemMoveEnded(int finalPosition) {
        // Example: a drag from 2 to 5 runs as steps 2→3, 3→4 and 4→5, and the listener hears it
        // once as (item now at 5, 2, 5). After a swipe no step ran, so dragFrom is -1 and nothing
        // is reported.
        if (dragFrom != -1 && finalPosition != RecyclerView.NO_POSITION && dataChangeListener != null) {
            dataChangeListener.onItemReorder(data.get(finalPosition), dragFrom, finalPosition);
        }
        // Reset even when no report is sent, so the next drag starts fresh.
        dragFrom = -1;
    }

    void onItemDismissed(int position) {
        RemoveTransaction<T> remove = new RemoveTransaction<>(this, position);
        // The listener hears only removals that the transaction reports as done.
        if (remove.execute() && dataChangeListener != null) {
            dataChangeListener.onItemRemoved(remove.removedItem, position);
        }
    }
}
