/*
 * Signals a size change with no arguments, so listeners must read the new size from elsewhere.
 */
package com.calmenia.httplib.intf;

public interface TextSizeChangeListener {
    void onSizeChange();
}
