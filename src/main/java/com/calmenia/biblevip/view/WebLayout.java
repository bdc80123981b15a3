/*
 * Custom AgentWeb layout in which the WebView lives inside a TwinklingRefreshLayout inflated from
 * fragment_twk_web. The refresh layout is handed to AgentWeb as the page container, while the
 * inner WebView is returned for loading pages.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.calmenia.biblevip.R;

/**
 * <pre>
 *     desc   : 自定义布局
 * </pre>
 */
public class WebLayout
        implements IWebLayout {


    private WebView mWebView = null;

    private Activity mActivity;

    private final TwinklingRefreshLayout mTwinklingRefreshLayout;


    public WebLayout(Activity activity) {
        mActivity = activity;

        mTwinklingRefreshLayout=(TwinklingRefreshLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.fragment_twk_web, null);


        // Pure scroll mode is switched on here, once, before AgentWeb receives the layout.
        mTwinklingRefreshLayout.setPureScrollModeOn();

        // The WebView is looked up inside the inflated layout, so both returned views belong to
        // one tree; getWebView is null if the layout lacks that id.
        mWebView = (WebView) mTwinklingRefreshLayout.findViewById(R.id.webView);
    }


    @NonNull
    @Override
    public ViewGroup getLayout() {
        return mTwinklingRefreshLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
