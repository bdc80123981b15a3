/*
 * Passes a position and a view id, so one listener can tell apart clicks on different views.
 */
package com.calmenia.httplib.intf;

public interface OnViewClickListener {
    void onViewClick(int pos,int viewId);
}
