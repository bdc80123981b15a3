/*
 * Base list adapter built around one ArrayList: the mutators add, insert, replace, remove or swap
 * out items and notify the list only when something changed. Null items are ignored by add and
 * set, and getValue clamps out-of-range positions instead of throwing on them. getView returns
 * null here, so drawing rows needs an override.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description ： 普通的Adapter (非RecycleView的Adapter)
 */

public class BaseListAdapter<T> extends android.widget.BaseAdapter {

    public Context mContext;
    public ArrayList<T> mDataList = new ArrayList<T>();

    public void add(T object) {
        if (object != null) {
            mDataList.add(object);
            notifyDataSetChanged();
        }
    }

    /**
     * index must be within 0 to the size or ArrayList throws; a null object returns early before
     * that check.
     */
    public void add(int index, T object) {
        if (object != null) {
            mDataList.add(index, object);
            notifyDataSetChanged();
        }
    }

    public void set(T object, int index) {
        if (object != null) {
            mDataList.set(index, object);
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<T> list) {
        if (list != null) {
            mDataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal element, so duplicates stay; an absent object leaves the list
     * untouched and does not notify.
     */
    public void remove(T obj) {
        if (mDataList.contains(obj)) {
            mDataList.remove(obj);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        // An index at or past the end is ignored without notifying; a negative index still reaches
        // ArrayList.remove and throws.
        if (mDataList.size() > index) {
            mDataList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Works like getItem but clamps, so position 9 in a 3-item list returns the item at index 2,
     * and an empty list gives null.
     */
    public T getValue(int position) {
        if (mDataList.isEmpty()) {
            return null;
        }
        if (position >= mDataList.size()) {
            return mDataList.get(mDataList.size() - 1);
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<T> getmDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        return mDataList;
    }

    /**
     * 设置集合 更新数据
     *
     * @param newList:集合数据
     */
    public void setList(Collection<T> newList) {
        // Clears first, so a null collection empties the adapter; the same list instance is kept,
        // so a reference taken from getmDataList still sees the new contents.
        mDataList.clear();
        if (newList != null) {
            mDataList.addAll(newList);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

}
