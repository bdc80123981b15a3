package com.calmenia.biblevip.exchange;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.exchange.utils.ExchangeManager;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AndroidBug5497Workaround;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeBibleAddDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WebShareDto;
import com.zhy.changeskin.SkinManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * WebView 渲染页面
 */
@ContentView(R.layout.activity_exchange_web)
public class ExchangeMainActivity extends BaseBibleActivity {

    /**
     * Set in initWidget before anything else reads it, then used as the Context for colors, Glide,
     * JudgeUtils and ExchangeManager lookups.
     */
    public Context context;
    public BibleReadDao bibleReadDao;
    public PublicWebTools webTools;
    /**
     * Same object as this; anonymous classes and lambdas pass it to static helpers and launchers.
     */
    public ExchangeMainActivity hostActivity;
    /**
     * Wraps the WebView's resizing when the keyboard opens; its show() runs when the page asks for
     * the bottom bar.
     */
    public AndroidBug5497Workaround keyboardWorkaround;
    /**
     * True only while the most recent intercepted URL was exactly the bottom-bar show URL. While
     * it is true, back and reback close the activity instead of stepping back through WebView
     * history.
     */
    public boolean bottomBarShown = false;

    // 分享
    public WebShareDto shareDto;//分享
    /**
     * Built once in initSharePopup and reused for every share request.
     */
    public PopupWindows sharePopup;//分享
    /**
     * Icon for the current share request. It is cleared at the start of each request and filled
     * later by Glide, so it stays null until the download arrives.
     */
    public Bitmap shareIcon;//分享

    @ViewInject(R.id.exchange_web)
    public WebView webView;

    @ViewInject(R.id.view_loading)
    public View loadingView;

    /**
     * Serializes the values sent into the page and parses user info and verse results coming back.
     */
    public Gson gson;
    /**
     * Parsed from the stored user info JSON. If parsing throws, it keeps its previous value, which
     * may be null. It is passed to the like and intercede handlers.
     */
    public UserDto userDto;

    // 提示弹窗相关
    public AlertDialog noticeDialog;
    /**
     * Dismiss button of the notice dialog; the countdown handler rewrites its label each second.
     */
    public TextView knowButton;
    /**
     * Gates onKnowButtonClick, so the dialog cannot be closed until the countdown ends.
     */
    public boolean countdownFinished = false;
    /**
     * Reset to 5 before each countdown and counted down to -1 by countdownHandler.
     */
    public int countdownSeconds = 5;
    /**
     * Set once onPageFinished has pushed theme and login data, so later page-finished events skip
     * the push; cleared again on configuration change.
     */
    public boolean pageLoaded = false;

    // JS 回调
    public String jsCallback;

    /**
     * Runs the notice countdown on the main looper. Each message 1 shows the remaining seconds,
     * then either finishes or posts itself again one second later.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 1) {
                getKnowButton(ExchangeMainActivity.this).setText(String.format("%s(%ss)", getString(R.string.i_know_that), countdownSeconds));
                // Pre-decrement means the label shows 5 through 0, so six messages about a second
                // apart. After the one that shows "(0s)", the counter hits -1, the plain label and
                // theme color are set, and the button unlocks.
                if (--countdownSeconds == -1) {
                    getKnowButton(ExchangeMainActivity.this).setText(getString(R.string.i_know_that));
                    getKnowButton(ExchangeMainActivity.this).setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ?
                            R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                    countdownFinished = true;
                } else {
                    // Chains the next tick; nothing else keeps the countdown going.
                    getCountdownHandler(ExchangeMainActivity.this).sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * Builds the helpers, sizes and configures the WebView, installs the URL interceptor, then
     * loads the local community page with language, host and optional user id, before preparing
     * the share panel and the notice dialog.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        context = this;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        webTools = new PublicWebTools(this);
        hostActivity = this;

        // Created before the page loads so the keyboard adjustment is in place for the first
        // render.
        keyboardWorkaround = new AndroidBug5497Workaround(webView);

        // 判断当前是否横屏幕
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 如果是横屏要更改小屏
            int screenHeightL = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            // In landscape, the WebView width is limited to the shorter screen side and centered.
            // On a 2340x1080 screen, for example, min gives 1080, so a 1080-wide column sits in
            // the middle.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenHeightL, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            webView.setLayoutParams(params);
        }

        // Needed for Event to receive messages; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Settings must be applied before loadUrl so JavaScript, DOM storage and the user agent
        // are active for the first page.
        configureWebSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finished load after pageLoaded is cleared pushes state, so the
                // theme and login data are not sent again for every finished frame or navigation.
                if (isPageLoaded(ExchangeMainActivity.this)) return;
                // 在页面加载完成后设置白天黑夜模式
                String js = String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0");
                // The page gets 1 for dark mode and 0 otherwise. Login data is pushed only when a
                // user id is stored.
                webView.loadUrl(js);
                // 初始化用户登录态
                if (!TextUtils.isEmpty(PersonPre.getUserID())) loadLoginDataStatic(hostActivity);
                // Goes through the static setter because this code runs inside the anonymous
                // WebViewClient.
                setPageLoaded(ExchangeMainActivity.this, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 统一拦截服务链接
                if (url.startsWith("bible://service/") || url.startsWith("bible://v2/openBible") || url.startsWith("bible://openBible")) dispatchUrl(hostActivity, url);
                // This runs after dispatchUrl, so handleServiceUrl sees the flag value left by the
                // previous intercepted URL. Only the exact show URL sets it; every other
                // intercepted URL clears it.
                if (url.equals("bible://service/open/bottombar/show")) {
                    bottomBarShown = true;
                } else bottomBarShown = false;
                return true;
            }
        });
        String isoCode = LanguageUtil.getIsoBySystemLanguage();

        String domain = BaseApi.getDomain();

        // Route and parameters go after the hash. With language "en" and no user, the URL ends in
        // #/community/center?language=en&host= followed by the API domain.
        String url = "file:///" + AppConstants.downloadHomeHtml + "/community/index.html#/community/center?language=" + isoCode + "&host=" + domain;


        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // Appended only when logged in, so the page can tell guest mode from a signed-in user.
            url += "&userId=" + PersonPre.getUserID();
        }
        Map<String, String> extraHeaders = new HashMap<>();
        // Sent as an extra request header with this first load only.
        extraHeaders.put("Referer", "http://app-vendor.example");
        // Starts the asynchronous load; onPageFinished later pushes the theme and login state into
        // the page.
        webView.loadUrl(url, extraHeaders);
        loadingView.setVisibility(View.VISIBLE);
        // The loading overlay hides after a fixed 1000 ms, whether or not the page has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
        // Built now so that a later share request can show the panel right away.
        initSharePopup();
        // Runs last, so the dialog opens over the already loading page.
        showExchangeNoticeIfNeeded();
    }

    /**
     * Only for logged-in users. The notice is shown while the stored identify status is below 3
     * and the notice has not been acknowledged before. An analytics event for the community page
     * is logged either way, with "from" set to 1 when the notice shows and 2 otherwise.
     */
    public final void showExchangeNoticeIfNeeded() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            FirebaseUtils firebaseUtils = new FirebaseUtils(hostActivity);

            if (PersonalPre.getIdentifyStatus() < 3 && !PersonPre.isExchangeNoticeHasShow()) {
                countdownFinished = false;
                // The dialog cannot be cancelled by touching outside or by pressing back, so the
                // countdown button is the only way out.
                noticeDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
                noticeDialog.setCanceledOnTouchOutside(false);
                noticeDialog.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
                // Applies the current skin to the inflated layout before it is shown.
                SkinManager.getInstance().injectSkin(view);
                knowButton = view.findViewById(R.id.i_know_notice);
                knowButton.setOnClickListener(v -> onKnowButtonClick(v));
                noticeDialog.setView(view);
                noticeDialog.show();
                // Resets the counter before the first message so the countdown always starts from
                // 5.
                countdownSeconds = 5;
                countdownHandler.sendEmptyMessage(1);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_discover_community");
            } else {
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_discover_community");
            }
        }
    }

    /**
     * Ignores taps until the countdown ends. Then it stores the acknowledgement, so
     * showExchangeNoticeIfNeeded skips the dialog from then on, and closes the dialog.
     */
    private void onKnowButtonClick(View view) {
        if (!countdownFinished) return;
        PersonPre.saveExchangeNoticeHasShow(true);
        noticeDialog.dismiss();
    }

    /**
     * Receives app-wide EventBus messages on the main thread and relays them to the page: ignore
     * and person_exchange pass the event's extra value as a quoted string, login reloads all user
     * data, log_out notifies the page, and user_info_change refreshes userDto and resends user
     * info. Unknown types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        String type = messageEvent.getMessage();
        switch (type) {
            case "ignore":
                // 用户点击了屏蔽按钮
                webView.loadUrl(String.format("javascript:systemIgnore('%s')", messageEvent.getOther()));
                break;
            case "login":
                // 登录成功
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loadUserData();
                }
                break;
            case "log_out":
                // 退出登录
                notifyLogout();
                break;
            case "person_exchange":
                webView.loadUrl(String.format("javascript:setSystemHandEvent('%s')", messageEvent.getOther()));
                break;
            case "user_info_change":
                // 用户信息更新
                try {
                    // Reparses stored user info; a parse failure leaves userDto unchanged but the
                    // raw string is still sent below.
                    userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String data = PersonPre.getUserInfo();
                // gson.toJson turns the stored string into a quoted JavaScript string literal, so
                // the page receives text rather than an object.
                webView.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(data)));
                break;
            default:
                break;
        }
    }

    /**
     * 打开经文选择界面
     *
     * @param url bible://service/post/bible?callback=...
     */
    public final void openBibleSelector(String url) {
        // 解析url
        Map<String, String> map = UrlParse.getUrlParams(url);
        // Kept until handleCommonResult answers, which calls the page function with this name and
        // then clears it.
        jsCallback = map.get("callback");
        // 启动选择经文
        BibleNoteDto data = new BibleNoteDto();
        data.setBibleId(PersonPre.getReadingBibleId());
        // The catalog screen starts from the current reading Bible. Its result comes back through
        // onActivityResult into handleCommonResult.
        HomeCatalogClassicActivity.startCatalogWithNoteType(hostActivity, PersonPre.getReadingBibleId(), data, 5);
    }

    /**
     * Sends the dark or light flag only after the page has loaded, because the page function does
     * not exist earlier.
     */
    public void syncThemeColor() {
        // 检查页面是否已经加载
        if (!pageLoaded) return;
        // 页面已经加载
        String js = String.format("javascript:setSystemThemeColor(%s)", PersonPre.getDark() ? "1" : "0");
        webView.loadUrl(js);
    }

    /**
     * Refreshes userDto, then makes 12 javascript: calls. The first sends the user info string;
     * the rest send stored follow, favorite, like, prayer and question lists, each serialized by
     * Gson and wrapped in single quotes for the page to parse.
     */
    public final void loadUserData() {
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the list calls, the user info is passed as a JSON string literal, not wrapped in
        // quotes.
        webView.loadUrl(String.format("javascript:nativeLoadUserInfo(%s)", gson.toJson(PersonPre.getUserInfo())));
        webView.loadUrl(String.format("javascript:nativeLoadFollowsUsers('%s')", gson.toJson(PersonalPre.getFollowList())));
        Log.e("com.biblevip.tag", "initLoginData: " + PersonalPre.getFollowList());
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

    // 通知交流模块退出登录
    public final void notifyLogout() {
        // Tells the page to drop its logged-in state. Event triggers it on log_out.
        webView.loadUrl(String.format("javascript:setSystemLogout()"));
    }

    /**
     * Turns on JavaScript, DOM storage, databases, file and content access and multiple windows
     * for the locally loaded page, and tags the user agent.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Appends a marker with the app version code, plus a night-mode token when dark mode is on
        // at configuration time. The token is not updated if the theme changes later.
        String finalAgent = webSettings.getUserAgentString() + "app-vendor.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "");
        webSettings.setUserAgentString(finalAgent);
        // Keeps a drawing cache of the WebView and lets scrollbars fade when idle.
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
    }

    // 初始化分享窗口
    public final void initSharePopup() {
        // 初始化分享窗口
        sharePopup = new PopupWindows(this);
        // Inflates the share layout once; the handlers below read shareDto and shareIcon at tap
        // time, so each request's values are used.
        View sharePopView = sharePopup.initPopupWindow(R.layout.pop_share);
        TextView shareWeChat = sharePopView.findViewById(R.id.share_we_chat);
        TextView shareWeFriend = sharePopView.findViewById(R.id.share_we_chat_firend);
        TextView shareQq = sharePopView.findViewById(R.id.share_qq);
        TextView shareSysStytle = sharePopView.findViewById(R.id.share_more);
        // WeChat buttons are shown only if the client is installed when the panel is built; each
        // tap checks again.
        if (JudgeUtils.isWeixinAvilible(this)) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareWeFriend.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareWeFriend.setVisibility(View.GONE);
        }
        // QQ availability comes back through a callback, so this button's visibility may be set
        // after this method returns.
        JudgeUtils.isQQClientAvailable(this, b -> {
            if (b) shareQq.setVisibility(View.VISIBLE);
            else shareQq.setVisibility(View.GONE);
        });
        shareSysStytle.setVisibility(View.VISIBLE);
        // WeChat chat share sends a webpage card with title, description, link and thumbnail.
        shareWeChat.setOnClickListener(view -> {
            if (!JudgeUtils.isWeixinAvilible(context)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            Platform plat = ShareSDK.getPlatform(Wechat.NAME);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setTitle(shareDto.getTitle());
            shareParams.setText(shareDto.getDesc());
            // Falls back to the bundled logo when the icon download has not finished or no icon
            // was given.
            if (shareIcon != null) {
                shareParams.setImageData(shareIcon);
            } else {
                Bitmap defIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo);
                shareParams.setImageData(defIcon);
            }
            shareParams.setUrl(shareDto.getUrl());
            plat.share(shareParams);
            sharePopup.dismiss();
        });

        // Moments share uses the image share type with the same fields as the chat share.
        shareWeFriend.setOnClickListener(view -> {
            if (!JudgeUtils.isWeixinAvilible(context)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_IMAGE);
            shareParams.setTitle(shareDto.getTitle());
            shareParams.setText(shareDto.getDesc());
            if (shareIcon != null) {
                shareParams.setImageData(shareIcon);
            } else {
                Bitmap defIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo);
                shareParams.setImageData(defIcon);
            }
            shareParams.setUrl(shareDto.getUrl());
            plat.share(shareParams);
            sharePopup.dismiss();
        });

        shareQq.setOnClickListener(view -> {
            // Checks QQ again at tap time; shows a tip if the client is missing, otherwise shares
            // with the image type.
            JudgeUtils.isQQClientAvailable(context, b -> {
                if (!b) {
                    showTipsText(getString(R.string.no_qq_notice));
                } else {
                    Platform plat = ShareSDK.getPlatform(QQ.NAME);
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setShareType(Platform.SHARE_IMAGE);
                    shareParams.setTitle(shareDto.getTitle());
                    shareParams.setText(shareDto.getDesc());
                    if (shareIcon != null) {
                        shareParams.setImageData(shareIcon);
                    } else {
                        Bitmap defIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo);
                        shareParams.setImageData(defIcon);
                    }
                    shareParams.setUrl(shareDto.getUrl());
                    plat.share(shareParams);
                    sharePopup.dismiss();
                }
            });
        });

        // System share sends only the URL as plain text and uses the title as the chooser heading.
        shareSysStytle.setOnClickListener(view -> {
            Intent mShareIntent = new Intent();
            mShareIntent.setAction(Intent.ACTION_SEND);
            mShareIntent.setType("text/plain");
            mShareIntent.putExtra(Intent.EXTRA_TEXT, shareDto.getUrl());
            startActivity(Intent.createChooser(mShareIntent, shareDto.getTitle()));
            sharePopup.dismiss();
        });
        // Cancel only closes the panel; shareDto keeps its values until the next share request
        // overwrites them.
        sharePopView.findViewById(R.id.cancel_share).setOnClickListener(v -> sharePopup.dismiss());
    }

    // 打开私信
    public final void openMessageCenter(String url) {
        // Opens the message center only when a type parameter is present; its value is not used.
        Map<String, String> map = UrlParse.getUrlParams(url);
        // bible://service/open/msgs?type=...
        if (map.containsKey("type")) {
            startActivityClass(MessageCenterActivity.class);
        }
    }

    // 打开代祷室
    public final void openPrayRoom(String url) {
        // Needs both ctime and ttime. If either is missing or has a non-digit character, the
        // request is ignored.
        Map<String, String> map = UrlParse.getUrlParams(url);
        if (map.containsKey("ctime") && map.containsKey("ttime")) {
            String ctime = map.get("ctime");
            String ttime = map.get("ttime");
            if (TextUtils.isDigitsOnly(ctime) && TextUtils.isDigitsOnly(ttime)) {
                PrayRoomActivity.open(hostActivity, Integer.parseInt(ctime), Integer.parseInt(ttime));
            }
        }
    }

    // 处理 /service/* 路径
    public final void handleServiceUrl(String url) {
        // 打开底部导航栏
        if (url.startsWith("bible://service/open/bottombar/show")) {
            // The bottom-bar show URL also sets bottomBarShown in the interceptor; here it only
            // triggers the keyboard workaround.
            keyboardWorkaround.show();
        } else if (url.startsWith("bible://service/open/bottombar/hide")) {
            // Hiding the bottom bar only logs an analytics event.
            FirebaseUtils firebaseUtils = new FirebaseUtils(hostActivity);
            firebaseUtils.doLogEvent("page_discover_through");
        } else if (url.equals("bible://service/open/reback")) {
            // 返回上一页或退出页面
            if (webView.canGoBack() && !bottomBarShown) {
                // Same rule as onBackPressed: go back in page history unless the bottom bar was
                // the last request, otherwise close the activity.
                webView.goBack();
            } else {
                finish();
            }
        } else if (url.startsWith("bible://service/open/msgs")) {
            openMessageCenter(url);
        } else if (url.startsWith("bible://service/post/bible")) {
            // 打开经文选择
            openBibleSelector(url);
        } else if (url.startsWith("bible://service/share/url")) {
            // 打开分享面板
            shareIcon = null;
            // Each share request overwrites all four fields, so a parameter left out becomes null
            // instead of keeping the old value.
            Map<String, String> params = UrlParse.getUrlParams(url);
            // One WebShareDto is created lazily and reused for every share.
            if (shareDto == null) {
                shareDto = new WebShareDto();
            }
            shareDto.setUrl(params.get("url"));
            shareDto.setDesc(params.get("desc"));
            shareDto.setIcon(params.get("icon"));
            shareDto.setTitle(params.get("title"));
            // The icon loads asynchronously; the panel opens right away and a tap before it
            // arrives uses the default logo.
            if (!TextUtils.isEmpty(shareDto.getIcon())) {
                Glide.with(context)
                        .asBitmap()
                        .load(shareDto.getIcon())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                shareIcon = resource;
                            }
                        });
            }
            // Shows the panel anchored to the bottom of the WebView.
            sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        } else if (url.startsWith("bible://service/find/bible")) {
            // ExchangeManager looks up the requested verses and writes them back into the WebView.
            ExchangeManager.getInstance(context, webView).loadVersesToWeb(url, webView);
        } else if (url.startsWith("bible://v2/openBible")) {
            Map<String, String> map = UrlParse.getUrlParams(url);
            String bs = map.get("bs");
            // The bs parameter holds a JSON array of verse references. An unparsable or empty list
            // stops the request before anything opens.
            List<WebJsonEntity> list = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
            }.getType());
            if (list == null || list.isEmpty()) return;
            webTools.doOpenBibleV2(list);
        } else if (url.startsWith("bible://openBible")) {
            ExchangeManager.getInstance(context, webView).showBibleLink(url);
        } else if (url.startsWith("bible://service/open/user/index")) {
            // 显示用户个人页面
            Map<String, String> map = UrlParse.getUrlParams(url);
            // Opens the profile only when userId is present, and logs a profile event with "from"
            // set to 2.
            if (map.containsKey("userId")) {
                PersonPageActivity.launchPersonPage2(context, map.get("userId"));
                FirebaseUtils firebaseUtils = new FirebaseUtils(hostActivity);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_community_profile");
            }
        } else if (url.startsWith("bible://service/open/pray/room")) {
            // bible://service/open/pray/room?ctime=...&ttime=...
            openPrayRoom(url);
        } else if (url.startsWith("bible://service/post/through/favorite")) {
            // 想法收藏
            ExchangeManager.getInstance(context, webView).handleIdeaCollect(url);
        } else if (url.startsWith("bible://service/delete/through/favorite")) {
            // 取消想法收藏
            ExchangeManager.getInstance(context, webView).handleIdeaCollect(url);
        } else if (url.startsWith("bible://service/post/qas/favorite")) {
            // 困扰收藏
            ExchangeManager.getInstance(context, webView).handleTroubleCollect(url);
        } else if (url.startsWith("bible://service/delete/qas/favorite")) {
            // 取消困扰收藏
            ExchangeManager.getInstance(context, webView).handleTroubleCollect(url);
        } else if (url.startsWith("bible://service/post/through/likes/comm")) {
            // 想法评论点赞
            ExchangeManager.getInstance(context, webView).handleCommentLike(url, userDto);
        } else if (url.startsWith("bible://service/post/through/likes")) {
            // 想法点赞
            ExchangeManager.getInstance(context, webView).handleIdeaLike(url, userDto);
        } else if (url.startsWith("bible://service/delete/through/likes/comm")) {
            // 取消想法评论点赞
            ExchangeManager.getInstance(context, webView).handleCommentLike(url, userDto);
        } else if (url.startsWith("bible://service/delete/through/likes")) {
            // 取消想法点赞
            ExchangeManager.getInstance(context, webView).handleIdeaLike(url, userDto);
        } else if (url.startsWith("bible://service/post/pray/waiting")) {
            // 代祷箱
            ExchangeManager.getInstance(context, webView).handleIntercedeBox(url, userDto);
        } else if (url.startsWith("bible://service/delete/pray/waiting")) {
            // 取消代祷箱
            ExchangeManager.getInstance(context, webView).handleIntercedeBox(url, userDto);
        } else if (url.startsWith("bible://service/post/pray/likes/comm")) {
            // 代祷称赞
            ExchangeManager.getInstance(context, webView).handlePrayPraiseList(url);
        } else if (url.startsWith("bible://service/post/pray/likes/amen")) {
            // 代祷阿门
            ExchangeManager.getInstance(context, webView).handleUserHasPrayPraise(url);
        } else if (url.startsWith("bible://service/post/pray/likes")) {
            // 代祷室代祷
            ExchangeManager.getInstance(context, webView).handleUserHasPray(url);
        } else if (url.startsWith("bible://service/delete/pray/likes/comm")) {
            // 取消代祷称赞
            ExchangeManager.getInstance(context, webView).handlePrayPraiseList(url);
        } else if (url.startsWith("bible://service/delete/pray/likes/amen")) {
            // 取消代祷阿门
            ExchangeManager.getInstance(context, webView).handleUserHasPrayPraise(url);
        } else if (url.startsWith("bible://service/delete/pray/likes")) {
            // 取消代祷室代祷
            ExchangeManager.getInstance(context, webView).handleUserHasPray(url);
        } else if (url.startsWith("bible://service/post/qas/likes/comm")) {
            // 困扰回答点赞
            ExchangeManager.getInstance(context, webView).handleTroubleCommentPraise(url);
        } else if (url.startsWith("bible://service/post/qas/likes")) {
            // 困扰点赞
            ExchangeManager.getInstance(context, webView).handleTroubleRight(url);
        } else if (url.startsWith("bible://service/delete/qas/likes/comm")) {
            // startsWith matching needs each likes/comm branch before its plain likes branch, and
            // pray amen and comm before plain pray likes; otherwise the shorter prefix would catch
            // the longer URLs. The post and delete variants go to the same handler, which reads
            // the URL to tell them apart.
            ExchangeManager.getInstance(context, webView).handleTroubleCommentPraise(url);
        } else if (url.startsWith("bible://service/delete/qas/likes")) {
            ExchangeManager.getInstance(context, webView).handleTroubleRight(url);
        } else if (url.equals("bible://service/close/community/close")) {
            // Closes the community screen without history navigation.
            finish();
        } else if (url.equals("bible://service/open/easyLogin")) {
            // The page can ask for login data again; nothing happens when logged out.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                loadUserData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request 1066, result 2026 routes the page to prayer records with 1 and result 2027
        // with 0; other results add nothing here.
        if (requestCode == 1066) {
            if (resultCode == 2026) {
                webView.loadUrl("javascript:nativeRouterToPrayRecords(" + 1 + ")");
            } else if (resultCode == 2027) {
                webView.loadUrl("javascript:nativeRouterToPrayRecords(" + 0 + ")");
            }
        }
        // Runs for every result, so handleCommonResult does its own request-code check.
        handleCommonResult(requestCode, resultCode, data);
    }

    /**
     * Handles the verse-selection result for request 1034. The first selected entry supplies the
     * translation, book and chapter names; the verse ids of all entries are merged before the
     * result is sent to the page callback.
     */
    public final void handleCommonResult(int requestCode, int resultCode, Intent data) {
        // 接受 JS 选择经文对象
        if (requestCode == 1034 && data != null) {
            // The verses extra holds a JSON array of selections; the second extra holds the
            // translation id used for the name lookups.
            String verses = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
            String bibleName = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            Log.e("com.biblevip.tag", "onCommonResult: " + bibleName);
            NoteBibleDto[] array = gson.fromJson(verses, NoteBibleDto[].class);
            // An empty selection sends nothing and leaves jsCallback set.
            if (array.length < 1) return;
            ExchangeBibleAddDto app = new ExchangeBibleAddDto();
            app.setT(bibleName);
            app.setB(array[0].getBid());
            app.setBnm(array[0].getbName());
            app.setC(array[0].getCid());
            app.setBn(bibleReadDao.getBookName(bibleName, String.valueOf(array[0].getBid())));
            app.setTbm(bibleReadDao.getBibleName(bibleName));
            // TreeSet removes duplicates and sorts. For example, entries with verse ids [3,1] and
            // [2,3] give [1,2,3].
            Set<Integer> verseS = new TreeSet<>();
            for (NoteBibleDto noteBibleDto : array) {
                verseS.addAll(noteBibleDto.getVids());
            }
            // The verse set is stored as a JSON string inside the object, so it is encoded twice
            // when the object is serialized.
            app.setV(gson.toJson(verseS));
            Log.e("com.biblevip.tag", "onCommonResult: " + String.format("javascript:%s('%s')", jsCallback, gson.toJson(app)));
            // Calls the page function named in the earlier request, passing the object as a
            // single-quoted JSON string.
            webView.loadUrl(String.format("javascript:%s('%s')", jsCallback, gson.toJson(app)));
            // Cleared so a later result cannot call the same callback again without a new request.
            jsCallback = "";
        }
    }

    @Override
    public void onBackPressed() {
        // bottomBarShown is checked before history so a page showing the bottom bar closes on
        // back.
        if (webView.canGoBack() && !bottomBarShown) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cleared so onPageFinished pushes the theme and login data again after the reload below.
        pageLoaded = false;
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //当前为横屏， 在此处添加额外的处理代码
            int screenHeightL = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            // Same shorter-side centered column as the initial landscape layout; portrait restores
            // full width.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenHeightL, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            webView.setLayoutParams(params);
            // Reloading lets the page lay itself out again for the new size.
            webView.reload();
        } else {
            //当前为竖屏， 在此处添加额外的处理代码
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            webView.reload();
        }
        // Because pageLoaded was just cleared, the theme actually reaches the page through
        // onPageFinished once the reload finishes.
        syncThemeColor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initWidget so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static entry used by the WebViewClient to route an intercepted URL to handleServiceUrl.
     */
    public static void dispatchUrl(ExchangeMainActivity activity, String url) {
        activity.handleServiceUrl(url);
    }

    /**
     * Reads the flag that limits onPageFinished to one state push per load.
     */
    public static boolean isPageLoaded(ExchangeMainActivity activity) {
        return activity.pageLoaded;
    }

    /**
     * Sets the flag and returns the value it was given.
     */
    public static boolean setPageLoaded(ExchangeMainActivity activity, boolean pageLoaded) {
        activity.pageLoaded = pageLoaded;
        return pageLoaded;
    }

    /**
     * Static bridge to loadUserData for the anonymous WebViewClient.
     */
    public static void loadLoginDataStatic(ExchangeMainActivity activity) {
        activity.loadUserData();
    }

    /**
     * Used by countdownHandler to update the dialog button; null until the dialog has been built.
     */
    public static TextView getKnowButton(ExchangeMainActivity activity) {
        return activity.knowButton;
    }

    /**
     * Sets the countdown flag and returns the value it was given.
     */
    public static boolean setCountdownFinished(ExchangeMainActivity activity, boolean countdownFinished) {
        activity.countdownFinished = countdownFinished;
        return countdownFinished;
    }

    /**
     * Lets the handler post its next tick through the activity.
     */
    public static Handler getCountdownHandler(ExchangeMainActivity activity) {
        return activity.countdownHandler;
    }

    /**
     * Returns the current share data, which is null before the first share request.
     */
    public static WebShareDto getShareDto(ExchangeMainActivity activity) {
        return activity.shareDto;
    }

    /**
     * Returns the icon for the current share, or null if none has loaded.
     */
    public static Bitmap getShareIcon(ExchangeMainActivity activity) {
        return activity.shareIcon;
    }

    /**
     * Stores the icon and returns the value it was given.
     */
    public static Bitmap setShareIcon(ExchangeMainActivity activity, Bitmap shareIcon) {
        activity.shareIcon = shareIcon;
        return shareIcon;
    }

    /**
     * Returns the share panel created in initSharePopup.
     */
    public static PopupWindows getSharePopup(ExchangeMainActivity activity) {
        return activity.sharePopup;
    }
}
