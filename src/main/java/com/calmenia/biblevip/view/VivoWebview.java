package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the annotation, dictionary and appendix pages are shown in.
 */
public class VivoWebview extends WebView {

    public VivoWebview(Context context) {
        super(context);
    }

    public VivoWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
