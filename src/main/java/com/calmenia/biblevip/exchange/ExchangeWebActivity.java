package com.calmenia.biblevip.exchange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.httplib.dto.UserDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exchange_web)
public class ExchangeWebActivity extends BaseBibleActivity {

    @ViewInject(R.id.exchange_web)
    public WebView webView;

    @ViewInject(R.id.view_loading)
    public View loadingView;

    public Gson gson;
    public int position;
    public UserDto userDto;

    /**
     * Intent extra keys shared by launch, which writes them, and initWidget, which reads them
     * back.
     */
    public static String extraWebKey = "extraWeb";
    public static String extraPositionKey = "extraPosition";
    public String url;

    public static void launch(Activity activity, String url, int position){
        Intent intent = new Intent(activity,ExchangeWebActivity.class);
        intent.putExtra(extraWebKey,url);
        intent.putExtra(extraPositionKey, position);
        // Request code 1067. The caller receives RESULT_OK with the position under
        // "BIBLE_VIPmessage_result", or code 2001, or the position itself as the result code set
        // in initWidget.
        activity.startActivityForResult(intent, 1067);
    }

    public final void pushUserDataToWeb(){
        // Tells the page the theme: 1 when the dark setting is on, 0 otherwise.
        webView.loadUrl(String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark()?1:0));
        try {
            // A parse failure is only printed, and userDto keeps its previous value; that value is
            // null before the first success.
            userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        // gson.toJson on the stored user-info string yields a quoted, escaped JSON string literal,
        // so the JavaScript function receives the raw text as a string argument.
        webView.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(PersonPre.getUserInfo())));
        // Each list is serialised to JSON and wrapped in single quotes, so the page receives it as
        // a string to parse, not as an object literal.
        webView.loadUrl(String.format("javascript:nativeLoadFollowsUsers('%s')", gson.toJson(PersonalPre.getFollowList())));

        webView.loadUrl(String.format("javascript:nativeLoadThroughsFavorite('%s')", gson.toJson(PersonalPre.getIdeaCollectList())));
        webView.loadUrl(String.format("javascript:nativeLoadThroughLikes('%s')", gson.toJson(PersonalPre.getIdeaLikeList())));
        webView.loadUrl(String.format("javascript:nativeLoadThroughLikesComment('%s')", gson.toJson(PersonalPre.getCommentLikeList())));

        webView.loadUrl(String.format("javascript:nativeLoadPrayLikes('%s')", gson.toJson(PersonalPre.getUserHasPray())));
        webView.loadUrl(String.format("javascript:nativeLoadPrayWaiting('%s')", gson.toJson(PersonalPre.getIntercedeBox())));
        webView.loadUrl(String.format("javascript:nativeLoadPrayLikesComment('%s')", gson.toJson(PersonalPre.getPrayPraiseList())));
        webView.loadUrl(String.format("javascript:nativeLoadPrayLikesAmen('%s')", gson.toJson(PersonalPre.getUserHasPrayPraise())));

        webView.loadUrl(String.format("javascript:nativeLoadQasFavorite('%s')", gson.toJson(PersonalPre.getTroubleCollectList())));
        webView.loadUrl(String.format("javascript:nativeLoadQasLikes('%s')", gson.toJson(PersonalPre.getTroubleRightList())));
        webView.loadUrl(String.format("javascript:nativeLoadQasLikesComment('%s')", gson.toJson(PersonalPre.getTroubleCommentPraiseList())));
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void configureWebSettings(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setSupportZoom(false);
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
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
    }

    /**
     * Post and delete variants of each action go to the same ExchangeManager handler with the full
     * URL. The longer ".../likes/comm" and ".../likes/amen" prefixes are tested before the shorter
     * ".../likes" ones; otherwise startsWith on ".../likes" would capture them. A URL that matches
     * no prefix is ignored.
     */
    public final void handleUrl(String url){
        UrlParse.getUrlParams(url);
        if(url.equals("bible://service/open/reback")){
            finish();
        }else if(url.startsWith("bible://service/open/user/index?userId=")){
            // The user id is everything after the prefix, e.g. "...index?userId=42" opens the
            // profile for "42".
            PersonPageActivity.launchPersonPage2(this,url.replace("bible://service/open/user/index?userId=",""));
            // Logs the profile-open analytics event with "from" set to "2".
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from","2");
            firebaseUtils.doLogEvent("page_community_profile");
        }else if(url.startsWith("bible://service/post/through/favorite")){
            ExchangeManager.getInstance(this,webView).handleIdeaCollect(url);
        }else if(url.startsWith("bible://service/delete/through/favorite")){
            ExchangeManager.getInstance(this,webView).handleIdeaCollect(url);
        }else if(url.startsWith("bible://service/post/qas/favorite")){
            ExchangeManager.getInstance(this,webView).handleTroubleCollect(url);
        }else if(url.startsWith("bible://service/delete/qas/favorite")){
            ExchangeManager.getInstance(this,webView).handleTroubleCollect(url);
        }else if(url.startsWith("bible://service/post/through/likes/comm")){
            ExchangeManager.getInstance(this,webView).handleCommentLike(url,userDto);
        }else if(url.startsWith("bible://service/post/through/likes")){
            ExchangeManager.getInstance(this,webView).handleIdeaLike(url,userDto);
        }else if(url.startsWith("bible://service/delete/through/likes/comm")){
            ExchangeManager.getInstance(this,webView).handleCommentLike(url,userDto);
        }else if(url.startsWith("bible://service/delete/through/likes")){
            ExchangeManager.getInstance(this,webView).handleIdeaLike(url,userDto);
        }else if(url.startsWith("bible://service/post/pray/waiting")){
            ExchangeManager.getInstance(this,webView).handleIntercedeBox(url,userDto);
        }else if(url.startsWith("bible://service/delete/pray/waiting")){
            ExchangeManager.getInstance(this,webView).handleIntercedeBox(url,userDto);
        }else if(url.startsWith("bible://service/post/pray/likes/comm")){
            ExchangeManager.getInstance(this,webView).handlePrayPraiseList(url);
        }else if(url.startsWith("bible://service/post/pray/likes/amen")){
            ExchangeManager.getInstance(this,webView).handleUserHasPrayPraise(url);
        }else if(url.startsWith("bible://service/post/pray/likes")){
            ExchangeManager.getInstance(this,webView).handleUserHasPray(url);
        }else if(url.startsWith("bible://service/delete/pray/likes/comm")){
            ExchangeManager.getInstance(this,webView).handlePrayPraiseList(url);
        }else if(url.startsWith("bible://service/delete/pray/likes/amen")){
            ExchangeManager.getInstance(this,webView).handleUserHasPrayPraise(url);
        }else if(url.startsWith("bible://service/delete/pray/likes")){
            ExchangeManager.getInstance(this,webView).handleUserHasPray(url);
        }else if(url.startsWith("bible://service/post/qas/likes/comm")){
            ExchangeManager.getInstance(this,webView).handleTroubleCommentPraise(url);
        }else if(url.startsWith("bible://service/post/qas/likes")){
            ExchangeManager.getInstance(this,webView).handleTroubleRight(url);
        }else if(url.startsWith("bible://service/delete/qas/likes/comm")){
            ExchangeManager.getInstance(this,webView).handleTroubleCommentPraise(url);
        }else if(url.startsWith("bible://service/delete/qas/likes")){
            ExchangeManager.getInstance(this,webView).handleTroubleRight(url);
        }else if(url.startsWith("bible://service/find/bible")) {
            // Passes the WebView again so the handler can write the verses back into the page.
            ExchangeManager.getInstance(mContext,webView).loadVersesToWeb(url,webView);
        }
    }



    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        url = getIntent().getStringExtra(extraWebKey);
        // The position defaults to -1 when the launcher supplied none.
        position = getIntent().getIntExtra(extraPositionKey,-1);

        // Attached before the page loads so the workaround is active from the first layout.
        AndroidBug5497Workaround.getInstance(webView);
        configureWebSettings();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pushUserDataToWeb();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("com.biblevip.tag","shouldOverrideUrlLoading: "+url);
                // Returns the launch position to the caller under "BIBLE_VIPmessage_result" with
                // RESULT_OK.
                if (url.equals("bible://service/check/exists")){
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPmessage_result", position);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(url.equals("bible://service/open/easyLogin")){
                    Intent intent = new Intent();
                    // Result code 2001, with an empty intent, tells the caller to start the login
                    // flow.
                    setResult(2001,intent);
                    finish();
                } else{
                    handleUrl(url);
                }
                return true;
            }
        });
        Log.e("com.biblevip.tag","initWidget: "+url);
        webView.loadUrl(url);
        // Sets the position as the default result code so that leaving by the back key still
        // reports it. The explicit setResult calls in the client replace it.
        setResult(position);

        loadingView.setVisibility(View.VISIBLE);
        // The loading overlay hides after a fixed 1000 ms, whether or not the page has finished by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        },1000);
    }

}
