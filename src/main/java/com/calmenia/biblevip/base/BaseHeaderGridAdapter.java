/*
 * Base adapter for a sticky-header grid that keeps one item list, reports its size and positions,
 * and puts every item under a single header id, with one view type and every item enabled. Item
 * and header views are null here, so drawing them needs an override. setItems replaces the list
 * contents and notifies the grid.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calmenia.biblevip.view.headg.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description ： 普通的Adapter (非RecyclerView的Adapter)
 */

public class BaseHeaderGridAdapter<T> extends android.widget.BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public Context context;
    public ArrayList<T> items = new ArrayList<T>();

    /**
     * Clamps past-the-end positions to the last item, so position 7 in a 5-item list returns index
     * 4; an empty list gives null, and a negative position is not clamped and throws.
     */
    public T getItemSafe(int position) {
        if (items.isEmpty()) {
            return null;
        }
        if (position >= items.size()) {
            return items.get(items.size() - 1);
        } else {
            return items.get(position);
        }
    }

    public ArrayList<T> getItems() {
        if (items == null) {
            items = new ArrayList<T>();
        }
        return items;
    }

    /**
     * A null collection simply leaves the list empty, and the grid is notified in both cases.
     */
    public void setItems(Collection<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and hasStableIds is false, so the grid cannot follow an item by id
        // across data changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public long getHeaderId(int position) {
        // Every position gets header id 0, which groups all items into one section.
        return 0;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
