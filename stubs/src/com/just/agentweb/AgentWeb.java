/* Stand-in for the unserved AgentWeb library: a WebView set up by a builder chain and put in the
   caller's parent view: AgentWeb.with(activity).setAgentWebParent(parent, params) .useDefaultIndicator()
   .setWebChromeClient(..) .setWebViewClient(..) .setMainFrameErrorView(error layout, id to click to reload)
   .setSecurityType(..) .setWebLayout(..) .setOpenOtherPageWays(..) .interceptUnkownUrl() .createAgentWeb()
   .ready() .go(url).
   back() goes back in the page history when it can; getWebLifeCycle().onDestroy() ends the WebView. */
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

public class AgentWeb {
    /**
     * Holds only STRICT_CHECK, where AgentWeb's own enum also has DEFAULT_CHECK.
     */
    public enum SecurityType {
        /** The page may not read local files. */
        STRICT_CHECK
    }

    private final Activity mActivity;
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private final ProgressBar mIndicator;
    private final int mErrorLayoutId;
    private final int mReloadClickId;
    private final boolean mInterceptOtherApps;
    private final DefaultWebClient.OpenOtherPageWays mOtherPageWay;
    private View mErrorView;
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle();

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private AgentWeb(CommonBuilder builder) {
        mActivity = builder.mActivity;
        mErrorLayoutId = builder.mErrorLayoutId;
        mReloadClickId = builder.mReloadClickId;
        mInterceptOtherApps = builder.mInterceptOtherApps;
        mOtherPageWay = builder.mOtherPageWay;

        mFrame = new FrameLayout(mActivity);
        View content;
        if (builder.mWebLayout != null && builder.mWebLayout.getWebView() != null) {
            mWebView = builder.mWebLayout.getWebView();
            content = builder.mWebLayout.getLayout();
        } else {
            mWebView = new WebView(mActivity);
            content = mWebView;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mFrame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.mDefaultIndicator) {
            mIndicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            mIndicator.setMax(100);
            mIndicator.setVisibility(View.GONE);
            int height = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
            mFrame.addView(mIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            mIndicator = null;
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (builder.mSecurityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        WebChromeClient chromeClient = builder.mChromeClient != null ? builder.mChromeClient : new WebChromeClient();
        chromeClient.mAgentWeb = this;
        mWebView.setWebChromeClient(chromeClient);
        WebViewClient webViewClient = builder.mWebViewClient != null ? builder.mWebViewClient : new WebViewClient();
        webViewClient.mAgentWeb = this;
        mWebView.setWebViewClient(webViewClient);

        builder.mParent.addView(mFrame, builder.mLayoutParams);
    }

    /** Goes one page back in the history; false when there is none. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    void onProgress(int progress) {
        if (mIndicator != null) {
            mIndicator.setProgress(progress);
            mIndicator.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    void showErrorPage() {
        if (mErrorLayoutId == 0) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayoutId, mFrame, false);
            View reload = mReloadClickId == -1 ? mErrorView : mErrorView.findViewById(mReloadClickId);
            if (reload != null) {
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mErrorView.setVisibility(View.GONE);
                        mWebView.reload();
                    }
                });
            }
            mFrame.addView(mErrorView);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    /** A link of a scheme a WebView does not load goes to another app (asking first); true when handled. */
    boolean handleOtherApp(final Uri uri) {
        String scheme = uri.getScheme();
        if (!mInterceptOtherApps || scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
                return false;
            default:
                break;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mOtherPageWay == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(uri.toString())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startOtherApp(intent))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            startOtherApp(intent);
        }
        return true;
    }

    private void startOtherApp(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app handles the link: it stays unopened.
        }
    }

    /** The WebView's life: onDestroy stops it and takes it out of its parent. */
    public class WebLifeCycle {
        /**
         * The only lifecycle call here: AgentWeb's WebLifeCycle also has onPause() and onResume(),
         * so in this stub a caller cannot pause or resume the WebView through it.
         */
        public void onDestroy() {
            mWebView.stopLoading();
            if (mFrame.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFrame.getParent()).removeView(mFrame);
            }
            mWebView.destroy();
        }
    }

    /** with(activity): where the web view goes. */
    public static class AgentBuilder {
        private final Activity mActivity;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        /** The parent view and the layout params the web view is added with. */
        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(new CommonBuilder(mActivity, parent, layoutParams));
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder mCommonBuilder;

        IndicatorBuilder(CommonBuilder commonBuilder) {
            mCommonBuilder = commonBuilder;
        }

        /** A progress bar across the top while a page loads. */
        public CommonBuilder useDefaultIndicator() {
            mCommonBuilder.mDefaultIndicator = true;
            return mCommonBuilder;
        }
    }

    public static class CommonBuilder {
        final Activity mActivity;
        final ViewGroup mParent;
        final ViewGroup.LayoutParams mLayoutParams;
        boolean mDefaultIndicator;
        WebChromeClient mChromeClient;
        WebViewClient mWebViewClient;
        int mErrorLayoutId;
        int mReloadClickId = -1;
        SecurityType mSecurityType;
        IWebLayout mWebLayout;
        DefaultWebClient.OpenOtherPageWays mOtherPageWay;
        boolean mInterceptOtherApps;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mActivity = activity;
            mParent = parent;
            mLayoutParams = layoutParams;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient chromeClient) {
            mChromeClient = chromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        /** The layout shown when the page fails; a click on the view of clickId (-1: anywhere) reloads. */
        public CommonBuilder setMainFrameErrorView(int errorLayoutId, int clickId) {
            mErrorLayoutId = errorLayoutId;
            mReloadClickId = clickId;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType securityType) {
            mSecurityType = securityType;
            return this;
        }

        public CommonBuilder setWebLayout(IWebLayout webLayout) {
            mWebLayout = webLayout;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mOtherPageWay = openOtherPageWays;
            return this;
        }

        /** Links of schemes a WebView does not load go to other apps. */
        public CommonBuilder interceptUnkownUrl() {
            mInterceptOtherApps = true;
            return this;
        }

        /** Builds the web view into the parent. */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /** Ready to load. */
        public PreAgentWeb ready() {
            // Does nothing, because the WebView was already set up when createAgentWeb() ran. In
            // AgentWeb, ready() applies the web settings, and go() runs it if it was not called.
            return this;
        }

        /** Loads the url. */
        public AgentWeb go(String url) {
            mAgentWeb.mWebView.loadUrl(url);
            return mAgentWeb;
        }
    }
}
