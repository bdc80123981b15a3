/* Stand-in for the unserved Android-PickerView wheel library: the items of a WheelView;
   getItemsCount() is the number of items. */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    /** The number of items. */
    int getItemsCount();

    T getItem(int index);
}
