/*
 * Removes the item at position from the adapter data, records it in removedItem and notifies the
 * removal.
 */
package com.pelbetec.gesturerecycler.transactions;

import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;

public class RemoveTransaction<T> implements AdapterTransaction {
    public final GestureAdapter<T, ? extends GestureViewHolder> adapter;
    public final int position;

    public T removedItem;

    public RemoveTransaction(GestureAdapter<T, ? extends GestureViewHolder> adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean execute() {
        // A stored null reads as failure, so execute returns false and skips notifying;
        // removedItem is then null.
        final boolean remove = (removedItem = adapter.getData().remove(position)) != null;
        if (remove) {
            adapter.notifyItemRemoved(position);
        }
        return remove;
    }
}
