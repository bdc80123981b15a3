/*
 * Notifies a scroll with no arguments, so listeners must read any scroll state themselves.
 */
package com.calmenia.httplib.intf;

public interface OnMyScroll {
    void onScroll();
}
