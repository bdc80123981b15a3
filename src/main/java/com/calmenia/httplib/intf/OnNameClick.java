/*
 * Callback that carries only the int position of the clicked name.
 */
package com.calmenia.httplib.intf;

public interface OnNameClick {
    void onNameClick(int position);
}
