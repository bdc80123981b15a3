/* Stand-in for the unserved Android-PickerView wheel library: told the index a WheelView settles
   on after the user turns it. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
