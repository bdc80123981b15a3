/*
 * Shows a page built from a body and a title passed in intent extras, inside a WebView. start
 * packs both strings; initWidget reads them back, builds the HTML with AppConstants.webGGwebText
 * and loads it, then applies the WebView settings. Page scripts reach the app through a bridge
 * named "imagelistener", whose openImage call opens PicShowActivity for the given URL.
 */
package com.calmenia.biblevip.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.view.VivoWebview;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_annotation_guide)
public class GGWebActivity extends BaseBibleActivity {
    @ViewInject(R.id.guide_web)
    public VivoWebview webView;
    /**
     * Intent extra keys written by start and read back in initWidget.
     */
    public static String EXTRA_BODY = "extraBody";
    public static String EXTRA_TITLE = "extraTitle";
    public String bodyText;


    @Event({R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bodyText = getIntent().getStringExtra(EXTRA_BODY);
        String titleText = getIntent().getStringExtra(EXTRA_TITLE);
        String data = AppConstants.webGGwebText(bodyText,titleText);
        // With a null base URL the string is loaded directly as UTF-8 HTML rather than fetched.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        initWebView();
    }

    public final void initWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        this.webView.setDrawingCacheEnabled(true);
        this.webView.setScrollbarFadingEnabled(true);
        // Page scripts call openImage on the "imagelistener" object to hand an image URL to the
        // app.
        this.webView.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }

    public class MJavascriptInterface {

        /**
         * The annotation is what exposes this method to JavaScript; WebView invokes it on its own
         * background thread, not the UI thread.
         */
        @JavascriptInterface
        public void openImage(String url) {
            PicShowActivity.launch(GGWebActivity.this.mContext, url);
        }
    }

    /**
     * Puts body and title under the keys initWidget reads, then starts this screen from the given
     * context.
     */
    public static void start(Context context, String body, String title) {
        Intent intent = new Intent(context, GGWebActivity.class);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

}
