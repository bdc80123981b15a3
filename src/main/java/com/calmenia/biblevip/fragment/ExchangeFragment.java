package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.exchange.PrayRoomActivity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeBibleAddDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WebShareDto;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_exchange)
public class ExchangeFragment extends BaseFragment {

    @ViewInject(R.id.exchange_web)
    WebView  webView;
    /**
     * Created at the start of initWidget; every JSON parse and every value pushed into the page
     * goes through this instance.
     */
    private Gson gson;
    /**
     * The host activity cast once in initWidget; it supplies tab visibility, the easy-login screen
     * and the bible read DAO.
     */
    private MainActivity mainActivity;
    /**
     * Parsed from the stored user info on login or info change; handleBibleUrl passes it to the
     * ExchangeManager like and intercede handlers, and it stays null until the first successful
     * parse.
     */
    private UserDto user;
    /**
     * Reused across shares: each share/url command overwrites all four fields before the popup is
     * shown, and the popup's click handlers read it at click time.
     */
    private WebShareDto webShare;
    private PopupWindows sharePopup;
    /**
     * Reset to null on each share command and filled later by Glide. While it is null, the share
     * buttons fall back to the bundled logo.
     */
    private Bitmap shareIcon;
    private AndroidBug5497Workaround keyboardWorkaround;
    /**
     * Turns true after the first onPageFinished, so the theme and login injection runs once per
     * fragment; applyThemeColor does nothing until then.
     */
    private boolean pageFinished=false;
    /**
     * Set by openBibleSelector from the page's callback parameter and consumed once by
     * handleCommonResult, which clears it on both of its exits.
     */
    private String jsCallback;
    /**
     * Matches one or more dot-separated JS identifiers, e.g. "onPick" or "app.onPick", but not
     * "onPick()" or "a b".
     */
    private static final Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * Guards the callback name before it is spliced into a javascript: URL as a function name;
     * null and any non-matching text give false.
     */
    private static boolean isJsFunctionName(String name) {
        return name != null && JS_FUNCTION_NAME.matcher(name).matches();
    }

    /**
     * EventBus delivers on the main thread, which WebView.loadUrl requires; messages with no
     * matching case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent){
        switch (messageEvent.getMessage()){
            case "person_exchange":
                // The event's extra value is quoted as a JS string argument for the page.
                webView.loadUrl(String.format("javascript:setSystemHandEvent('%s')", messageEvent.getOther()));
                break;
            case "ignore":
                webView.loadUrl(String.format("javascript:systemIgnore('%s')",messageEvent.getOther()));
                break;
            case "log_out":
                loadLogoutPage();
                break;
            case "login":
                // Only a stored user id triggers the push; a login event without one leaves the
                // page unchanged.
                if (!TextUtils.isEmpty(PersonPre.getUserID())){
                    loadLoginData();
                }
                break;
            case "user_info_change":
                // If parsing fails, user keeps its previous value, but the raw stored info is
                // still pushed below.
                try {
                    user = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the lists in loadLoginData, this argument is not wrapped in quotes, so
                // the page receives the Gson output directly as a JS value.
                webView.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(PersonPre.getUserInfo())));
                break;
        }
    }

    private void openBibleSelector(String url) {
        Map<String,String> params=UrlParse.getUrlParams(url);
        jsCallback=params.get("callback");
        BibleNoteDto goal=new BibleNoteDto();
        goal.setBibleId(PersonPre.getReadingBibleId());
        HomeCatalogClassicActivity.startCatalogWithNoteType(getHostActivity(), PersonPre.getReadingBibleId(), goal, 5);
    }

    /**
     * Called from onConfigurationChanged, and safe to call before the page exists because it
     * returns until the first load has finished; passes 1 for dark mode and 0 otherwise.
     */
    public void applyThemeColor() {
        if (!pageFinished){
            return ;
        }
        webView.loadUrl(String.format("javascript:setSystemThemeColor(%s)",PersonPre.getDark()?1:0));
    }

    /**
     * Pushes the signed-in user's state into the page, then reloads the community home. Callers
     * include the first onPageFinished, the login event, easyLogin when already signed in, and
     * becoming visible.
     */
    private void loadLoginData(){
        try {
            // Refreshes user so later like and intercede commands carry the current account.
            user = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)",gson.toJson(PersonPre.getUserInfo())));
        // Each preference list is serialized with Gson and passed inside single quotes, so the
        // page receives a JSON string to parse itself.
        webView.loadUrl(String.format("javascript:nativeLoadFollowsUsers('%s')", gson.toJson(PersonalPre.getFollowList())));
        Log.e(logTag,"initLoginData: "+ PersonalPre.getFollowList());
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
        // Builds the home URL for the system language and API domain, appending "&userId=<id>"
        // only when a user id is stored, and an empty suffix otherwise.
        String url=AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(), (TextUtils.isEmpty(PersonPre.getUserID())?"":("&userId="+PersonPre.getUserID())));
        Map<String,String>header=new HashMap<>();
        header.put("Referer","http://bible.example");
        // The reload's own onPageFinished does not inject again, because pageFinished is already
        // true by the time it fires.
        webView.loadUrl(url,header);
    }

    /**
     * Tells the page to log out first, then reloads the home URL; with the user id now empty, no
     * userId suffix is added.
     */
    private void loadLogoutPage(){
        webView.loadUrl(String.format("javascript:setSystemLogout()"));
        String url=AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(), (TextUtils.isEmpty(PersonPre.getUserID())?"":("&userId="+PersonPre.getUserID())));
        Map<String,String>header=new HashMap<>();
        header.put("Referer","http://bible.example");
        webView.loadUrl(url,header);
    }



    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureWebView() {
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // Pages loaded from file URLs may read other file URLs, while universal cross-origin
        // access from them stays off on the next line.
        webSettings.setAllowFileAccessFromFileURLs(true);//设置运行访问文件协议文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置WebView是否支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);//开启数据库
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);         //缓存开启
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);        //地理位置开启
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        String userAgent=webSettings.getUserAgentString();
        // Appends an app marker and the package versionCode to the default user agent, plus "
        // zny.nightmode" when dark mode is on. The suffix is fixed at setup, so a later dark-mode
        // change reaches the page only through setSystemThemeColor.
        webSettings.setUserAgentString(userAgent+"bible.example version/"+getPackageInfo2().versionCode+(PersonPre.getDark()?" zny.nightmode":""));

        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
    }

    /**
     * Builds the share popup once, from initWidget; the share/url command in handleBibleUrl only
     * fills webShare and shows it.
     */
    private void showShareOptions(){
        sharePopup = new PopupWindows(getHostActivity());
        View view = sharePopup.initPopupWindow(R.layout.pop_share);
        TextView share_we_chat=view.findViewById(R.id.share_we_chat);
        TextView share_we_chat_firend=view.findViewById(R.id.share_we_chat_firend);
        TextView share_qq=view.findViewById(R.id.share_qq);
        TextView share_more=view.findViewById(R.id.share_more);
        // Visibility is decided when the popup is built. Each click handler checks again, so an
        // app removed later still gets a notice instead of a share.
        if (JudgeUtils.isWeixinAvilible(getContext())){
            share_we_chat.setVisibility(View.VISIBLE);
            share_we_chat_firend.setVisibility(View.VISIBLE);
        }else {
            share_we_chat.setVisibility(View.GONE);
            share_we_chat_firend.setVisibility(View.GONE);
        }
        // QQ detection reports through a listener, so the QQ row's visibility is set whenever that
        // callback arrives.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed){
                    share_qq.setVisibility(View.VISIBLE);
                }else {
                    share_qq.setVisibility(View.GONE);
                }
            }
        });
        share_more.setVisibility(View.VISIBLE);
        share_we_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!JudgeUtils.isWeixinAvilible(getContext())){
                    showTips(getString(R.string.no_we_chat_notice));
                }else {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    // The WeChat chat share is sent as a web page, while Moments and QQ below use
                    // image share type; all three pass the same title, text, image and URL.
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareParams.setTitle(webShare.getTitle());
                    shareParams.setText(webShare.getDesc());
                    // Uses the icon Glide has delivered for the current share, or the bundled logo
                    // while it is still missing or when the page gave no icon.
                    if (shareIcon != null) {
                        shareParams.setImageData(shareIcon);
                    }else {
                        shareParams.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.wd_share_out_logo));
                    }
                    shareParams.setUrl(webShare.getUrl());
                    wechat.share(shareParams);
                    sharePopup.dismiss();
                }
            }
        });
        share_we_chat_firend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!JudgeUtils.isWeixinAvilible(getContext())){
                    showTips(getString(R.string.no_we_chat_notice));
                }else {
                    Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setShareType(Platform.SHARE_IMAGE);
                    shareParams.setTitle(webShare.getTitle());
                    shareParams.setText(webShare.getDesc());
                    if (shareIcon != null) {
                        shareParams.setImageData(shareIcon);
                    }else {
                        shareParams.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.wd_share_out_logo));
                    }
                    shareParams.setUrl(webShare.getUrl());
                    wechat.share(shareParams);
                    sharePopup.dismiss();
                }
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks QQ availability again at click time through the same asynchronous
                // listener before sharing.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (!installed){
                            showTips(getString(R.string.no_qq_notice));
                        }else {
                            Platform wechat = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams shareParams = new Platform.ShareParams();
                            shareParams.setShareType(Platform.SHARE_IMAGE);
                            shareParams.setTitle(webShare.getTitle());
                            shareParams.setText(webShare.getDesc());
                            if (shareIcon != null) {
                                shareParams.setImageData(shareIcon);
                            }else {
                                shareParams.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.wd_share_out_logo));
                            }
                            shareParams.setUrl(webShare.getUrl());
                            wechat.share(shareParams);
                            sharePopup.dismiss();
                        }
                    }
                });
            }
        });
        share_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the system share sheet with the URL as plain text, titled with the
                // share title.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, webShare.getUrl());
                startActivity(Intent.createChooser(sendIntent, webShare.getTitle()));
                sharePopup.dismiss();
            }
        });
        view.findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePopup.dismiss();
            }
        });
    }


    /**
     * Only request code 1034 with non-null data is handled. The data carries the picked verses as
     * JSON and the target bible id under fixed extra keys, and the result is sent back to the
     * page's stored callback.
     */
    public void handleCommonResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==1034&&data!=null){
            String vs=data.getStringExtra("BIBLE_VIPNOTE_VERSE");
            String getExtraBiblePath =data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            Log.e(logTag,"onCommonResult: "+getExtraBiblePath);
            NoteBibleDto[]bibles=gson.fromJson(vs,NoteBibleDto[].class);
            // An empty verse array sends nothing, and jsCallback is kept.
            if (bibles.length<1){
                return;
            }
            // Book, chapter and name fields come from the first picked entry only; book and bible
            // names are looked up in the host's bible read DAO by bible id and book id.
            ExchangeBibleAddDto dto=new ExchangeBibleAddDto();
            dto.setT(getExtraBiblePath);
            dto.setB(bibles[0].getBid());
            dto.setBnm(bibles[0].getbName());
            dto.setC(bibles[0].getCid());
            dto.setBn(mainActivity.getBibleReadDao().getBookName(getExtraBiblePath,String.valueOf(bibles[0].getBid())));
            dto.setTbm(mainActivity.getBibleReadDao().getBibleName(getExtraBiblePath));
            // TreeSet merges the verse ids of every entry sorted and without duplicates, e.g.
            // [3,1] and [1,5] become "[1,3,5]".
            TreeSet<Integer> ints=new TreeSet<>();
            for (NoteBibleDto bible : bibles) {
                ints.addAll(bible.getVids());
            }
            dto.setV(gson.toJson(ints));
            // A missing or malformed callback name clears it and drops the result rather than
            // building a javascript: call from it.
            if (!isJsFunctionName(jsCallback)) {
                jsCallback="";
                return;
            }
            Log.e(logTag,"onCommonResult: "+String.format("javascript:%s('%s')",jsCallback, gson.toJson(dto)));
            // The DTO's JSON goes in single quotes as the only argument, e.g.
            // javascript:onPick('{...}').
            webView.loadUrl(String.format("javascript:%s('%s')",jsCallback, gson.toJson(dto)));
            jsCallback="";
        }
    }

    /**
     * Opens the message center whenever a type parameter is present; its value is not used.
     */
    private void openMessageCenter(String url){
        Map<String,String> params=UrlParse.getUrlParams(url);
        if (params.containsKey("type")){
            startActivityClass(MessageCenterActivity.class);
        }
    }



    /**
     * Opens the pray room only when ctime and ttime are both present and digit-only, e.g.
     * ctime=30&ttime=600 opens it with 30 and 600.
     */
    private void openPrayRoom(String url){
        Map<String,String> params=UrlParse.getUrlParams(url);
        if (params.containsKey("ctime")&&params.containsKey("ttime")&&TextUtils.isDigitsOnly(params.get("ctime"))&&TextUtils.isDigitsOnly(params.get("ttime"))){
            PrayRoomActivity.open(getHostActivity(),Integer.parseInt(params.get("ctime")),Integer.parseInt(params.get("ttime")));
        }
    }

    // Handles the bible:// commands sent by the community web page
    private void handleBibleUrl(String url){
        // Checks run in order and the first match wins, so longer prefixes must come before
        // shorter ones that start the same way.
        if (url.startsWith("bible://service/open/bottombar/show")) {
            mainActivity.setTabVisibility(View.VISIBLE);
            keyboardWorkaround.show();
        } else if (url.startsWith("bible://service/open/bottombar/hide")) {
            // Hiding the tab bar is skipped while this fragment is hidden, so a late command from
            // the page cannot hide the bar over another tab.
            if (!isHidden()){
                mainActivity.setTabVisibility(View.GONE);
                keyboardWorkaround.hide();
            }
        } else if (url.equals("bible://service/open/reback")) {
            webView.goBack();
        }else if(url.startsWith("bible://service/open/msgs")){
            openMessageCenter(url);
        }  else if (url.startsWith("bible://service/post/bible")) {
            openBibleSelector(url);
        } else if (url.startsWith("bible://service/share/url")) {
            // Clearing the icon first means the previous share's image is never reused if the new
            // icon fails to load or is absent.
            shareIcon = null;
            Map<String, String> params = UrlParse.getUrlParams(url);
            if (webShare == null) {
                webShare = new WebShareDto();
            }
            webShare.setUrl(params.get("url"));
            webShare.setDesc(params.get("desc"));
            webShare.setIcon(params.get("icon"));
            webShare.setTitle(params.get("title"));
            if (!TextUtils.isEmpty(webShare.getIcon())) {
                // The bitmap arrives asynchronously; a share tapped before it lands uses the
                // fallback logo.
                Glide.with(getContext()).asBitmap().load(webShare.getIcon()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        shareIcon = resource;
                    }
                });
            }
            // Shows the popup built in initWidget, anchored to the bottom of the WebView.
            sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        }  else if (url.startsWith("bible://service/find/bible")) {
            ExchangeManager.getInstance(getContext(),webView).loadVersesToWeb(url,webView);
        }  else if (url.startsWith("bible://openBible")) {
            ExchangeManager.getInstance(getContext(),webView).showBibleLink(url);
        }  else if (url.startsWith("bible://service/open/user/index")) {
            Map<String, String> params = UrlParse.getUrlParams(url);
            if (params.containsKey("userId")) {
                PersonPageActivity.launchPersonPage2(getContext(), params.get("userId"));
            }
        }  else if (url.startsWith("bible://service/open/pray/room")) {
            openPrayRoom(url);
        }  else if (url.startsWith("bible://service/post/through/favorite")) {
            // Post and delete variants go to the same ExchangeManager handler, which receives the
            // whole URL.
            ExchangeManager.getInstance(getContext(),webView).handleIdeaCollect(url);
        }  else if (url.startsWith("bible://service/delete/through/favorite")) {
            ExchangeManager.getInstance(getContext(),webView).handleIdeaCollect(url);
        }  else if (url.startsWith("bible://service/post/qas/favorite")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleCollect(url);
        }  else if (url.startsWith("bible://service/delete/qas/favorite")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleCollect(url);
        }  else if (url.startsWith("bible://service/post/through/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handleCommentLike(url,user);
        }  else if (url.startsWith("bible://service/post/through/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleIdeaLike(url,user);
        }  else if (url.startsWith("bible://service/delete/through/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handleCommentLike(url,user);
        }  else if (url.startsWith("bible://service/delete/through/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleIdeaLike(url,user);
        }  else if (url.startsWith("bible://service/post/pray/waiting")) {
            ExchangeManager.getInstance(getContext(),webView).handleIntercedeBox(url,user);
        }  else if (url.startsWith("bible://service/delete/pray/waiting")) {
            ExchangeManager.getInstance(getContext(),webView).handleIntercedeBox(url,user);
        }  else if (url.startsWith("bible://service/post/pray/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handlePrayPraiseList(url);
        }  else if (url.startsWith("bible://service/post/pray/likes/amen")) {
            ExchangeManager.getInstance(getContext(),webView).handleUserHasPrayPraise(url);
        }  else if (url.startsWith("bible://service/post/pray/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleUserHasPray(url);
        }  else if (url.startsWith("bible://service/delete/pray/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handlePrayPraiseList(url);
        }  else if (url.startsWith("bible://service/delete/pray/likes/amen")) {
            ExchangeManager.getInstance(getContext(),webView).handleUserHasPrayPraise(url);
        }  else if (url.startsWith("bible://service/delete/pray/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleUserHasPray(url);
        }  else if (url.startsWith("bible://service/post/qas/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleCommentPraise(url);
        }  else if (url.startsWith("bible://service/post/qas/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleRight(url);
        }  else if (url.startsWith("bible://service/delete/qas/likes/comm")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleCommentPraise(url);
        }  else if (url.startsWith("bible://service/delete/qas/likes")) {
            ExchangeManager.getInstance(getContext(),webView).handleTroubleRight(url);
        } else if (url.equals("bible://service/open/easyLogin")) {
            if (TextUtils.isEmpty(PersonPre.getUserID())){
                mainActivity.openEasyLogin();
            }else {
                loadLoginData();
            }
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // Gson and the host activity are set before anything that can use them: EventBus delivery,
        // page callbacks and the share popup.
        gson=new Gson();
        mainActivity = (MainActivity) getHostActivity();
        keyboardWorkaround=new AndroidBug5497Workaround(webView);
        // In landscape the page is kept to a centered column as wide as the shorter screen side,
        // e.g. 1080 pixels on a 2400 by 1080 screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int width=Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            webView.setLayoutParams(frameLayoutParams);
        }
        // Registered before the first load so events that arrive during loading reach Event;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        configureWebView();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Later page loads, such as the reloads after login data is pushed, skip the
                // injection below.
                if (pageFinished){
                    return;
                }
                webView.loadUrl(String.format("javascript:setSystemThemeColor(%s)",PersonPre.getDark()?1:0));
                // Login state is pushed only when a user id is stored; otherwise only the theme
                // color is sent.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loadLoginData();
                }
                pageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(logTag,"shouldOverrideUrlLoading: "+url);
                if (url.startsWith("bible://service/") || url.startsWith("bible://openBible")){
                    handleBibleUrl(url);
                }

                return true;
            }
        });
        // Same home URL and header as the reloads in loadLoginData and loadLogoutPage.
        String url=AppConstants.getCommunityHome(LanguageUtil.getIsoBySystemLanguage(), BaseApi.getDomain(), (TextUtils.isEmpty(PersonPre.getUserID())?"":("&userId="+PersonPre.getUserID())));
        Map<String,String>header=new HashMap<>();
        header.put("Referer","http://bible.example");
        Log.e(logTag,"initWidget: "+url);
        webView.loadUrl(url,header);
        // Built last, after the first load has started; page commands that show the popup arrive
        // asynchronously after this.
        showShareOptions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1066, result 2026 passes 1 and 2027 passes 0 to the page router; any
        // other result does nothing.
        if (requestCode==1066){
            if (resultCode==2026){
                webView.loadUrl("javascript:nativeRouterToPrayRecords(1)");
            }else if (resultCode==2027){
                webView.loadUrl("javascript:nativeRouterToPrayRecords(0)");
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same centered column width as initWidget in landscape and full width otherwise,
        // then reloads so the page lays out for the new size.
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            int width=Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            webView.setLayoutParams(frameLayoutParams);
            webView.reload();
        }else {
            FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(frameLayoutParams);
            webView.reload();
        }
        // Returns at once before the first page has finished; otherwise it pushes the current
        // theme again.
        applyThemeColor();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initWidget so EventBus stops delivering to this fragment.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible with a stored user id, the page gets fresh login state and is
        // reloaded; when hiding, nothing happens.
        if (!hidden&&!TextUtils.isEmpty(PersonPre.getUserID())){
            loadLoginData();
        }
    }
}
