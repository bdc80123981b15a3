/*
 * Passes two int indexes, position then pos, so callers and implementers must agree on that order.
 */
package com.calmenia.httplib.intf;

public interface OnItemItemClickListener {
    void onItemItemClick(int position, int pos);
}
