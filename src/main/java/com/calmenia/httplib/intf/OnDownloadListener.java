/*
 * Single-method callback that passes one int position to the listener.
 */
package com.calmenia.httplib.intf;

public interface OnDownloadListener {
    void onDownLoad(int pos);
}
