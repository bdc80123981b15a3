/*
 * Shows a web page in a WebView, with a title bar, a back button and a bottom popup that offers a
 * page refresh. launch passes the URL as an intent extra. initWidget then reads it, applies the
 * WebView settings, and installs clients that reload each navigated URL with a Referer header and
 * copy each page title into the title bar. After building the popup it loads the first URL. Back
 * navigation from the toolbar or the system key walks WebView history before the activity closes,
 * and onDestroy tears the WebView down.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayWebActivity extends BaseBibleActivity{
    @ViewInject(R.id.pay_web)
    public WebView webView;
    /**
     * Intent extra key under which launch stores the starting URL and initWidget reads it back.
     */
    public static String extraWebSiteKey = "extraWebSite";
    public String webSite;
    /**
     * Set by initMorePopup during initWidget, so the popup button only works after initWidget has
     * run.
     */
    public PopupWindows morePopup;
    @ViewInject(R.id.title_text)
    public TextView titleText;
    public Gson gson;

    public static void launch(Context context,String site){
        Intent intent = new Intent(context,PayWebActivity.class);
        intent.putExtra(extraWebSiteKey,site);
        context.startActivity(intent);
    }
    @Event({R.id.activity_back,R.id.pay_function})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                // Mirrors onBackPressed: history comes first, so the back icon closes the screen
                // only when the WebView has no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.pay_function:
                // Anchored to the bottom of the window with no x or y offset.
                morePopup.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
        }
    }
    /**
     * Inflates the shared popup layout and leaves only the refresh entry in use. The
     * run-in-background, copy-link and open-in-browser rows are hidden, and refresh reloads the
     * current page and then closes the popup.
     */
    public final void initMorePopup(){
        morePopup = new PopupWindows(this);
        View layout = morePopup.initPopupWindow(R.layout.pop_web_more);
        layout.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        layout.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                morePopup.dismiss();
            }
        });
        layout.findViewById(R.id.copy_website).setVisibility(View.GONE);
        layout.findViewById(R.id.open_in_web).setVisibility(View.GONE);
    }
    /**
     * Must run after view injection, so that webView is set, and before the first loadUrl, so the
     * settings and user agent apply to the first request.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 使用Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 应用可以访问文件
        webSettings.setAllowFileAccess(true);
        // file 页面不可访问其他 file 或跨源内容
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        // 支持webview的window open
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        //允许缓存 设置缓存的模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Appends an app marker and the version code to the default agent, plus a night-mode
        // marker in dark mode. For example, version code 42 in dark mode yields the default agent
        // followed directly by "calmenia.com version/42 zny.nightmode", with no space between
        // them.
        String webUserAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(webUserAgent+"calmenia.com version/"+getPackageInfo().versionCode + (PersonPre.getDark()?" zny.nightmode":""));
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
       }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        webSite = getIntent().getStringExtra(extraWebSiteKey);
        initWebSettings();
        // Takes over every link navigation: the URL is loaded again with itself as Referer, and
        // true is returned so the WebView does not also load it on its own.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> koronwHeaders = new HashMap<>();
                koronwHeaders.put("Referer", url);
                webView.loadUrl(url,koronwHeaders);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });
        initMorePopup();
        // The first load also sends the page's own URL as Referer, matching what
        // shouldOverrideUrlLoading does for later pages.
        Map<String, String> koronwHeaders = new HashMap<>();
        koronwHeaders.put("Referer", webSite);
        webView.loadUrl(webSite,koronwHeaders);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Landscape makes the window fullscreen and portrait restores the status bar. Each branch
     * clears the opposite flag before adding its own, so the two flags are never set together.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                PayWebActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                PayWebActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                PayWebActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                PayWebActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
    /**
     * Child views are removed before destroy. destroy is wrapped so that an exception from it
     * still lets super.onDestroy run, and the field is nulled so the null check skips the teardown
     * on any later call.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
            webView = null;
        }
        super.onDestroy();
    }

}
