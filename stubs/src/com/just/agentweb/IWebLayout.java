/* Stand-in for the unserved AgentWeb library: a layout of the caller's that holds the WebView
   AgentWeb uses; AgentWeb puts getLayout() in its parent and drives getWebView(). */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
