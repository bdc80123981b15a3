/*
 * Reports a delete for one int position, and the interface places no range limit on that value.
 */
package com.calmenia.httplib.intf;

public interface OnDeleteListener {
    void onDelete(int position);
}
