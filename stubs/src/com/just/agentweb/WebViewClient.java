/* Stand-in for the unserved AgentWeb library: the WebViewClient callers extend. It shows AgentWeb's
   error page when the main page fails, and hands links of other schemes (not http, https, file,
   about, data, javascript) to other apps as AgentWeb was told, instead of loading them. */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mAgentWeb != null && mAgentWeb.handleOtherApp(request.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (mAgentWeb != null && request.isForMainFrame()) {
            mAgentWeb.showErrorPage();
        }
    }
}
