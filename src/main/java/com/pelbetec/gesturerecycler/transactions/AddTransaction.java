/*
 * Appends an item to the end of a GestureAdapter's data. execute returns the list's add result and
 * sends the insert notification only when that result is true, so a rejected add leaves the
 * adapter unnotified.
 */
package com.pelbetec.gesturerecycler.transactions;

import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;

public class AddTransaction<T> implements AdapterTransaction {
    public final GestureAdapter<T, ? extends GestureViewHolder> adapter;
    public final T item;

    public AddTransaction(GestureAdapter<T, ? extends GestureViewHolder> adapter, T item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean execute() {
        final boolean remove = adapter.getData().add(item);
        if (remove) {
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
        return remove;
    }
}
