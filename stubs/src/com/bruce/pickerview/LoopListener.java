/* Stand-in for the unserved pickerview (LoopView) library: told the index a LoopView settles on
   after the user turns it. */
package com.bruce.pickerview;

public interface LoopListener {
    void onItemSelect(int index);
}
