package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose screens follow its scrolling through a ScrollStateListener.
 */
public class PullScrollView extends ScrollView {

    /**
     * scrollState reports how far the title bar has faded in (0 to 1); changedState reports
     * whether the page is pulled past its top.
     */
    public interface ScrollStateListener {
        void scrollState(float state);

        void changedState(boolean state);
    }

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
