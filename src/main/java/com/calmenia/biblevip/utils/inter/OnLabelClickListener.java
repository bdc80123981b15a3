/*
 * Single click callback passing the position, the clicked View and a content string.
 */
package com.calmenia.biblevip.utils.inter;

import android.view.View;

public interface OnLabelClickListener {
    void onClick(int position, View view, String content);
}
