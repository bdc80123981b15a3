/*
 * Delivers three int indexes in a fixed order, one, two, three, which implementers rely on.
 */
package com.calmenia.httplib.intf;

public interface OnTribleItemClickListener {
    void onTribleClick(int one,int two,int three);
}
