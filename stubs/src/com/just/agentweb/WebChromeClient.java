/* Stand-in for the unserved AgentWeb library: the WebChromeClient callers extend; it moves
   AgentWeb's progress indicator as the page loads. */
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb mAgentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mAgentWeb != null) {
            mAgentWeb.onProgress(newProgress);
        }
    }
}
