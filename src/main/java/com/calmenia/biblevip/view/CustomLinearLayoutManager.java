/*
 * Lets a RecyclerView's vertical scrolling be frozen and restored at runtime by gating the layout
 * manager's own vertical-scroll check on a flag, which starts enabled.
 */
package com.calmenia.biblevip.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold, so a horizontal orientation still reports false here even while the flag
        // is on.
        return scrollEnabled && super.canScrollVertically();
    }
}
