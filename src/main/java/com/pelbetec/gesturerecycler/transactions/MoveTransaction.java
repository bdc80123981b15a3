/*
 * Moves the item at fromPosition to toPosition by removing it and then re-adding it, keeping the
 * moved item in the item field.
 */
package com.pelbetec.gesturerecycler.transactions;

import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;

public class MoveTransaction<T> implements AdapterTransaction {
    public GestureAdapter<T, ? extends GestureViewHolder> adapter;
    public T item;
    public int fromPosition, toPosition;

    @Override
    public boolean execute() {
        // A null at fromPosition counts as failure: nothing is re-added and no notification is
        // sent.
        final boolean remove = (item = adapter.getData().remove(fromPosition)) != null;
        if (remove) {
            adapter.getData().add(toPosition, item);
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
        return remove;
    }
}
