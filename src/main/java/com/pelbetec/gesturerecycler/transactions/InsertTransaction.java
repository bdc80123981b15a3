/*
 * Inserts item at index in the adapter data and notifies that position; the fields must be set
 * before execute, which always reports true.
 */
package com.pelbetec.gesturerecycler.transactions;

import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;

public class InsertTransaction<T> implements AdapterTransaction {

    public int index;
    public GestureAdapter<T, ? extends GestureViewHolder> adapter;
    public T item;

    @Override
    public boolean execute() {
        adapter.getData().add(index, item);
        adapter.notifyItemInserted(index);
        return true;
    }
}
