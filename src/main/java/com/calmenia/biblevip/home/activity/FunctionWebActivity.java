package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.data.entity.ShareMoreEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.data.entity.WebShareAppEntity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.MyLayoutManager;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ShareBottomDialog;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_public_web)
public class FunctionWebActivity extends BaseBibleActivity {

    /**
     * Intent extra key used by launch to store the Serializable RecommendDto; initWidget and
     * onNewIntent read it back under the same key.
     */
    public static String EXTRA_WEB_SITE = "extraWebSite";

    /**
     * initWidget looks up webView, topTitle, progressBar and videoContainer again by id after
     * injection, so each of these references points to the view in activity_public_web.
     */
    @ViewInject(R.id.web_show)
    public WebView webView;

    @ViewInject(R.id.top_title)
    public TextView topTitle;

    @ViewInject(R.id.web_progress)
    public ProgressBar progressBar;

    @ViewInject(R.id.video_container)
    public FrameLayout videoContainer;

    @ViewInject(R.id.web_close)
    public ImageView webClose;

    @ViewInject(R.id.web_more)
    public ImageView webMore;

    @ViewInject(R.id.activity_back)
    public ImageView activityBack;

    @ViewInject(R.id.all_back)
    public FrameLayout allBack;

    @ViewInject(R.id.web_more_container)
    public LinearLayout webMoreContainer;

    /**
     * Rebuilt on every call to initPopupMenu, so after a deferred setup it holds a new menu whose
     * item clicks route to handleMenuAction.
     */
    public PopupWindows popupWindows;

    public Gson gson;

    /**
     * Starts true and becomes false only when initWidget finds no WebView; onWindowFocusChanged
     * and the Refresh menu item then repeat the settings, clients, menu and first load, and set it
     * back to true.
     */
    public boolean pageLoaded = true;

    /**
     * The app this screen shows. Its id keys the saved URL in PersonPre and is compared with
     * ZBCache's background app, and an id of -1 makes the back button run runInBackground.
     */
    public RecommendDto recommendDto;

    /**
     * Written on the UI thread by onPageStarted and read on the JavaScript bridge thread by
     * getUserInfos for its host check, so it is volatile.
     */
    public volatile String currentUrl;

    /**
     * Pending answer for a page's file chooser; onShowFileChooser stores it and onActivityResult
     * request 188 delivers the picked Uri or null and clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * A new instance is made for each getUserInfos call; the network callbacks and activity
     * results call setResult on it to release the waiting bridge thread.
     */
    public WaitingHandler waitingHandler;

    /**
     * The app's own link, kept apart from currentUrl so the Home actions and the bridge's host
     * check always compare against the link the app was opened with.
     */
    public String homeUrl = "";

    public PublicWebTools publicWebTools;

    public BibleReadDao bibleReadDao;

    public String bibleId;
    /**
     * Smaller of the page's and the server's authPhone, kept so the login result for request 1036
     * can pass the same value to openServiceUserInfos2.
     */
    public int pendingAuthMode;

    /**
     * Share target picked by shareToPlatform; for QQ it is set inside an install-check callback,
     * which is why that branch tests it for null before sharing.
     */
    public Platform platform = null;

    public String logTag = this.toString();

    @Event({R.id.reload_error, R.id.activity_back, R.id.web_more, R.id.all_back, R.id.web_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_close:
                // A web type of 1 marks a web app running behind the floating window; closing it
                // removes the window and clears both ZBCache entries, so no background app remains
                // afterwards.
                if (ZBCache.getNowWebType() == 1) {
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                Log.e(logTag, "onClick: move6");
                finish();
                break;
            case R.id.reload_error:
                webView.reload();
                break;
            case R.id.activity_back:
                // Before stepping back, the URL of the previous history entry is saved as this
                // app's resume point. With history [home, a, b] and current index 2, entry 1 ("a")
                // is saved, so reopening the app lands on "a".
                if (webView.canGoBack()) {
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    if (webBackForwardList != null && webBackForwardList.getSize() != 0 && webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1) != null) {
                        String currentUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                        PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
                    }
                    webView.goBack();
                } else {
                    // At the bottom of history, an app with id -1 goes to the background window;
                    // otherwise the activity is moved back and kept alive when it is already the
                    // background app, and finished when it is not.
                    if (recommendDto.getId() == -1) {
                        runInBackground();
                    } else {
                        if (ZBCache.getRecommendDto() != null && ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                            //已经在后台运行，则退回到后台
                            moveTaskToBack(true);
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case R.id.web_more:
                // Opens the "more" menu built by initPopupMenu along the bottom edge.
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * The single entry point used to open a web app; the DTO must be Serializable because it
     * travels as an Intent extra.
     */
    public static void launch(Context context, RecommendDto recommendDto) {
        Intent intent = new Intent(context, FunctionWebActivity.class);
        intent.putExtra(EXTRA_WEB_SITE, recommendDto);
        context.startActivity(intent);
    }

    /**
     * Applies the WebView settings and registers the JavaScript bridge. It returns without effect
     * when the WebView is missing, which is what the deferred setup in onWindowFocusChanged and
     * the Refresh item rely on.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void configWebSettings() {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //支持缩放
        webSettings.setSupportZoom(true);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        //默认加载网络图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= 23) {
            webSettings.setOffscreenPreRaster(true);
        }
        //混合内容使用兼容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources instead of
            // blocking all mixed content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = webSettings.getUserAgentString();
        // The version code, plus a night-mode marker when the dark theme is on, is appended to the
        // stock user agent so pages can tell which host version and theme they run under.
        webSettings.setUserAgentString(userAgent + "webapp.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : ""));
        webView.setDrawingCacheEnabled(true);//缓存
        //fading
        webView.setScrollbarFadingEnabled(true);
        // Pages reach MJavascriptInterface through the global object name given here, so a change
        // to that name has to be matched by the pages.
        webView.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }

    /**
     * Receives EventBus messages on the main thread, as registered in initWidget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        String key = messageEvent.getMessage();
        switch (key) {
            case "voice_log_open":
                // Opens the voice screen at the vertical position of the "voice_tag" floating
                // window and passes whether that window sits in the left half. With a 1080 px wide
                // screen and x = 300, 300 < 540 gives true.
                VoiceLongActivity.start(this, FloatWindow.get("voice_tag").getY(), (FloatWindow.get("voice_tag").getX() < DensityUtil.getScreenWidth() / 2));
                break;
            // Other screens post this key to close this activity.
            case "finish_fw":
                finish();
                break;
        }
    }

    /**
     * Sends this app behind a floating window. It replaces another background app after the user
     * confirms, simply moves back when this app already runs there, and otherwise builds the
     * window once the overlay permission is granted.
     */
    public final void runInBackground() {
        if (ZBCache.getRecommendDto() != null) {
            // A different app already holds the floating window; on confirm its icon is swapped
            // for this app's, ZBCache is pointed at this app, and "finish_fwo" is posted on
            // EventBus before the task moves back.
            if (ZBCache.getRecommendDto().getId() != recommendDto.getId()) {
                //替换
                DialogHelper.showEasyDialog(this, "当前已经有应用在后台运行,是否将其替换?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //替换 悬浮窗口图标
                        ImageView imageView = FloatWindow.get().getView().findViewById(R.id.float_icon);
                        GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                        ZBCache.setRecommendDto(recommendDto);
                        ZBCache.setNowWebType(1);
                        EventBus.getDefault().post(new MessageEvent("finish_fwo"));
                        moveTaskToBack(true);
                    }
                });
            } else {
                // This same app is already the background one, so only the task moves back.
                moveTaskToBack(true);
            }
        } else {
            // The window is built only from API 23 on; on older releases this branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断悬浮窗口权限是否打开了
                if (!PermissionUtil.hasPermissionOnActivityResult(this)) {
                    DialogHelper.showConfirmDialog(this, "独立运行显示需要你允许主内圣经显示悬浮窗(显示在顶部)权限,请确定后找到显示悬浮窗(或显示在顶部)并允许", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!PermissionUtil.hasPermissionOnActivityResult(FunctionWebActivity.this)) {
                                //跳转应用设置页面去获取权限
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 11);
                                dialog.dismiss();
                                return;
                            }
                            // The permission is already on when the dialog button is pressed, so
                            // an existing floating window is just shown.
                            if (FloatWindow.get() != null) {
                                FloatWindow.get().show();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Builds a 54 dp round button showing the app icon. It is placed at the right
                    // edge 100 dp above the bottom and shown over the desktop, and the filter with
                    // false and both web activity classes keeps it off these two web screens. With
                    // a 1080 px wide screen at density 3, 54 dp is 162 px and x is 918.
                    @SuppressLint("InflateParams") View floatView = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button, null);
                    ImageView imageView = floatView.findViewById(R.id.float_icon);
                    GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                    FloatWindow
                            .with(getApplicationContext())
                            .setView(floatView)
                            .setWidth(DensityUtil.dip2px(54))
                            .setHeight(DensityUtil.dip2px(54))
                            .setDesktopShow(true)
                            .setFilter(false, FunctionOtherWebActivity.class, FunctionWebActivity.class)
                            .setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54))
                            .setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100))
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFail() {

                                }
                            })
                            .build();
                    // ZBCache is set only after the window is built, so back and close recognise
                    // this app as the background one from this point on.
                    ZBCache.setRecommendDto(recommendDto);
                    ZBCache.setNowWebType(1);
                    moveTaskToBack(true);
                }
            }
        }
    }

    /**
     * Builds the screen in order: base setup, theme, reading the DTO, resolving the resume URL,
     * then WebView setup and the first load.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        publicWebTools = new PublicWebTools(this);
        webView = findViewById(R.id.web_show);
        topTitle = findViewById(R.id.top_title);
        progressBar = findViewById(R.id.web_progress);
        setSwipeBackEnable(false);
        bibleReadDao = new BibleReadDao();
        //设置主题
        if (PersonPre.getDark()) {
            webClose.setImageResource(R.drawable.web_close_dark);
            webMore.setImageResource(R.drawable.web_more_dark);
            activityBack.setImageResource(R.drawable.public_dark);
            allBack.setBackgroundResource(R.drawable.common_bg_dark);
            topTitle.setTextColor(ContextCompat.getColor(FunctionWebActivity.this, R.color.main_text_dark));
            webMoreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        videoContainer = findViewById(R.id.video_container);
        gson = new Gson();
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(EXTRA_WEB_SITE);
        // Registers with EventBus before the null check, so the unregister in onDestroy has a
        // matching registration even when the screen closes at once.
        EventBus.getDefault().register(this);
        if (recommendDto == null) {
            finish();
            return;
        }
        @SuppressLint("InflateParams") View floatView = LayoutInflater.from(this).inflate(R.layout.float_button, null);
        ImageView imageView = floatView.findViewById(R.id.float_icon);
        GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
        // Both start from the app's link; homeUrl keeps it, while currentUrl may be replaced by
        // the saved page below.
        currentUrl = recommendDto.getLinks();
        homeUrl = recommendDto.getLinks();
        String saveInUrl = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
        if (!TextUtils.isEmpty(saveInUrl)) {
            if (Objects.equals(PersonPre.getProtocolAndHostFromUrl(saveInUrl), PersonPre.getProtocolAndHostFromUrl(currentUrl))) {
                //说明域名没有改变，那么恢复用户上次打开的链接
                currentUrl = saveInUrl;
            } else {
                //说明域名发生了改变，则不恢复用户上次打开的链接
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
            }
        }
        // No WebView yet: setup and loading wait for onWindowFocusChanged, which checks
        // pageLoaded.
        if (webView == null) {
            pageLoaded = false;
            return;
        }
        configWebSettings();
        setupWebClients();
        initPopupMenu();
        // Newlines are removed from the URL before loading, and the URL itself is sent as the
        // Referer header.
        currentUrl = currentUrl.replaceAll("\n", "");
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", currentUrl);
        webView.loadUrl(currentUrl, extraHeaders);
    }

    /**
     * Runs on the UI thread for getUserInfos and asks the server whether the app supports this
     * auth. Each outcome either passes a JSON or text result to waitingHandler, or starts a login
     * or authorisation screen whose activity result provides that answer later.
     */
    public final void checkService3(String userId, String userToken, int authMode, int authPhone, int loginMode) {
        UserHttpHelper.getInstace(this).checkService(userId, userToken, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off this callback's progress display before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object apiName, ServiceCheckResponse response) {
                // On a failed result, the API name object is passed to the waiting page as its
                // answer.
                waitingHandler.setResult((String) apiName);
            }

            @Override
            public void onResultSuccess(Object apiName, ServiceCheckResponse response) {
                // The generic response data is written back to JSON and parsed as ServiceCheckDto;
                // a parse or logic exception becomes a code-202 JSON carrying the exception
                // message.
                String s = gson.toJson(response.getData());
                try {
                    ServiceCheckDto checkDto = gson.fromJson(s, ServiceCheckDto.class);
                    // Takes the weaker phone requirement: page 1 with server 0 gives 0. The value
                    // is stored in the field for the later login result.
                    pendingAuthMode = Math.min(authPhone, checkDto.getAuthPhone());
                    // Both page and server must allow mode 1. A logged-in user goes straight to
                    // openServiceUserInfos2; a logged-out user either gets the login screen
                    // (loginMode 0, request 1036) or a code-202 "not logged in" JSON.
                    if (authMode == 1 && checkDto.getAuthMode() == 1) {
                        //说明支持
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            //说明有账号,直接请求第三方登录
                            openServiceUserInfos2(PersonPre.getUserID(), PersonPre.getUserToken(), pendingAuthMode);
                        } else {
                            //说明没有账号
                            if (loginMode == 0) {
                                //需要登录
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                BaseResponse baseResponse = new BaseResponse();
                                baseResponse.setCode(202);
                                baseResponse.setMsg("用户未登录");
                                waitingHandler.setResult(gson.toJson(baseResponse));
                            }
                        }
                    } else {
                        //走授权
                        JumpActivity.launch(FunctionWebActivity.this, true, userId, userToken, authMode, authPhone, loginMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setCode(202);
                    baseResponse.setMsg(e.getMessage());
                    waitingHandler.setResult(gson.toJson(baseResponse));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(202);
                baseResponse.setMsg(ex.getMessage());
                waitingHandler.setResult(gson.toJson(baseResponse));
            }
        });
    }

    /**
     * Runs a "more" menu action. clickCode is the item's displayed label, compared against the
     * same string resources initPopupMenu used, so at most one branch matches.
     */
    public final void handleMenuAction(String clickCode) {
        String product = webView.getUrl() + (webView.getUrl() != null && webView.getUrl().contains("?") ? "&" : "?") + "time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        if (clickCode.equals(getString(R.string.web_homepage))) {//回主页
            // Loads the home link only when the current URL is empty or differs from it.
            if (TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(homeUrl)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", homeUrl);
                webView.loadUrl(homeUrl, extraHeaders);
            }
        }
        if (clickCode.equals(getString(R.string.refresh))) {//刷新
            // When the first setup never ran, Refresh looks up the WebView again and does the full
            // setup and load; otherwise it simply reloads.
            if (!pageLoaded) {
                if (webView == null) {
                    try {
                        webView = findViewById(R.id.web_show);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (webView == null) {
                        showTipsText("网页控件加载失败，请刷新");
                        popupWindows.dismiss();
                        return;
                    }
                }
                configWebSettings();
                setupWebClients();
                initPopupMenu();
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", currentUrl);
                webView.loadUrl(currentUrl, extraHeaders);
                pageLoaded = true;
            } else {
                webView.reload();
            }
        }
        if (clickCode.equals(getString(R.string.copy_website))) {//复制网址
            try {
                // Copies the timestamped URL, not the bare one.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(product);
                showTipsId(R.string.copy_success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clickCode.equals(getString(R.string.share))) {//分享
            // The share sheet hides its copy button, and the chosen index goes to shareToPlatform.
            ShareBottomDialog shareBottomDialog = new ShareBottomDialog(mContext, new ShareBottomDialog.OnShareClick() {
                @Override
                public void share(int i) {
                    shareToPlatform(i);
                }
            });
            shareBottomDialog.getShare_copy().setVisibility(View.GONE);
            shareBottomDialog.show();
        }
        if (clickCode.equals(getString(R.string.open_in_web))) {//用浏览器打开
            try {
                // Goes through openInBrowser, which accepts only URLs containing "https".
                openInBrowser(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clickCode.equals(getString(R.string.run_in_back))) {//独立运行
            // The popup is dismissed first so it does not stay over the screen while the task
            // moves to the background.
            popupWindows.dismiss();
            runInBackground();
        }
    }

    /**
     * Shares a landing-page link for this app. Index 0 is Wechat, 1 WechatMoments, 2 QQ, 3 copies
     * the link and 4 opens the system chooser; indexes 0 and 1 stop early when Wechat is not
     * installed.
     */
    public final void shareToPlatform(int i) {
        platform = null;
        switch (i) {
            case 0:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 1:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case 2:
                // For QQ the platform is assigned inside the install-check callback, so the share
                // branch below runs only if it is non-null by then.
                JudgeUtils.isQQClientAvailable(getBaseContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            platform = ShareSDK.getPlatform(QQ.NAME);
                        } else {
                            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        // The link payload holds the app id, the current page URL and the icon.
        WebShareAppEntity webShareAppEntity = new WebShareAppEntity();
        webShareAppEntity.setF(BaseApi.appId);
        webShareAppEntity.setL(webView.getUrl());
        webShareAppEntity.setI(recommendDto.getIcon());
        // The payload is serialised to JSON, Base64-encoded without line breaks, then URI-encoded
        // and passed as the msg parameter of the landing page. A timestamp parameter is added as
        // well.
        String encode = Uri.encode(Base64.encodeToString(gson.toJson(webShareAppEntity).getBytes(), Base64.NO_WRAP));
        String shareUrl = AppConstants.appBaseHost + "/apps_discover.html?msg=" + encode + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        // Only the Wechat targets (indexes 0 and 1) get the webpage share type and setUrl; QQ
        // takes the link through setTitleUrl.
        if (i < 2) {
            //表示只有微信才是这样
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
        sp.setTitle(webView.getTitle());
        sp.setText(""); //分享文本
        sp.setImageUrl(recommendDto.getIcon());  //网络图片url
        // Errors from the share SDK, the clipboard or starting the chooser are caught and only
        // printed.
        try {
            if (i < 2) {
                sp.setUrl(shareUrl);
                platform.share(sp);
            } else if (i == 2) {
                if (platform != null) {
                    sp.setTitleUrl(shareUrl);
                    platform.share(sp);
                }
            } else if (i == 3) {
                //复制链接
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareUrl);
                ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
            } else if (i == 4) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                //设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, recommendDto.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openInBrowser(String product) {
        if (product.contains("https")) {       //含https的链接使用浏览器打开
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(product);
            intent.setData(content_url);
            startActivity(intent);
        } else {
            showTipsId(R.string.request_wrong);
        }
    }

    /**
     * Flips between portrait and landscape; fullscreen video calls it on entering and again on
     * leaving.
     */
    public final void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//如果当前是竖屏则切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {//切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Dispatches results: 11 overlay permission, 188 file chooser, 1036 login for the bridge, 102
     * authorisation screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Builds the same floating window as runInBackground, except that the app name text
            // replaces the icon when the app has none; if the permission is still off, nothing
            // happens.
            case 11:
                //已经打开了悬浮窗口权限
                if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                    //展示悬浮窗口
                    @SuppressLint("InflateParams") View floatView = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button, null);
                    ImageView imageView = floatView.findViewById(R.id.float_icon);
                    TextView textView = floatView.findViewById(R.id.float_name);
                    if (!TextUtils.isEmpty(recommendDto.getIcon())) {
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(recommendDto.getName());
                    }
                    FloatWindow
                            .with(getApplicationContext())
                            .setView(floatView)
                            .setWidth(DensityUtil.dip2px(54))
                            .setHeight(DensityUtil.dip2px(54))
                            .setDesktopShow(true)
                            .setFilter(false, FunctionOtherWebActivity.class, FunctionWebActivity.class)
                            .setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54))
                            .setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100))
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFail() {

                                }
                            })
                            .build();
                    ZBCache.setRecommendDto(recommendDto);
                    ZBCache.setNowWebType(1);
                    moveTaskToBack(true);
                }
                break;
            case 188:
                if (data != null) {
                    // A picked file is handed to the waiting page as a one-element array; backing
                    // out without data hands it null. The callback is cleared in both cases.
                    Uri result = data.getData();
                    Intent intent = new Intent();
                    intent.setData(result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        filePathCallback.onReceiveValue(new Uri[]{result});
                        filePathCallback = null;
                    }
                } else {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                break;
            case 1036:
                if (data != null) {
                    // The login screen returns the new user id and token, which are used with the
                    // stored pendingAuthMode to finish the user-info request.
                    openServiceUserInfos2(data.getStringExtra("BIBLE_VIPlogin_user_id"),
                            data.getStringExtra("BIBLE_VIPlogin_user_token"),
                            pendingAuthMode);
                } else {
                    // No data means the user backed out, and the page gets a code-203 "cancelled"
                    // JSON.
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setCode(203);
                    baseResponse.setMsg("用户已取消");
                    waitingHandler.setResult(gson.toJson(baseResponse));
                }
                break;
            case 102:
                if (data != null) {
                    // The authorisation screen's result string goes to the page unchanged.
                    String login_result = data.getStringExtra("login_result");
                    waitingHandler.setResult(login_result);
                } else {
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setCode(203);
                    baseResponse.setMsg("用户已取消");
                    waitingHandler.setResult(gson.toJson(baseResponse));
                }
                break;
        }
    }

    /**
     * The hardware back key follows the toolbar back button: it saves the previous history URL and
     * goes back, moves the task back when this app is the background one, and otherwise lets the
     * activity close.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() != 0 && webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1) != null) {
                String currentUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
            }
            webView.goBack();
        } else {
            if (ZBCache.getRecommendDto() != null && ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                //已经在后台运行，则退回到后台
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar for fullscreen video and portrait restores it; each case
        // clears the opposite flag first so the two never apply at once.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Clears the WebView cache and history and destroys it, then drops the reference so later null
     * checks skip it.
     */
    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy: 1");
        //网页销毁时，  清除浏览器缓存
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A new launch for a different app id reuses this instance: the DTO and both URLs are
     * replaced, the same saved-page rule as initWidget applies, and the page loads. The same id
     * keeps the current page.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecommendDto webSite1 = (RecommendDto) intent.getSerializableExtra(EXTRA_WEB_SITE);
        if (webSite1 != null && webSite1.getId() != recommendDto.getId()) {
            recommendDto = webSite1;
            currentUrl = webSite1.getLinks();
            homeUrl = webSite1.getLinks();
            @SuppressLint("InflateParams") View floatView = LayoutInflater.from(this).inflate(R.layout.float_button, null);
            ImageView imageView = floatView.findViewById(R.id.float_icon);
            GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
            String saveInUrl = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
            if (!TextUtils.isEmpty(saveInUrl)) {
                if (Objects.equals(PersonPre.getProtocolAndHostFromUrl(saveInUrl), PersonPre.getProtocolAndHostFromUrl(currentUrl))) {
                    //说明域名没有改变，那么恢复用户上次打开的链接
                    currentUrl = saveInUrl;
                } else {
                    //说明域名发生了改变，则不恢复用户上次打开的链接
                    PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
                }
            }
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", currentUrl);
            webView.loadUrl(currentUrl, extraHeaders);
        }
    }

    @Override
    public void onPause() {
        Log.e(logTag, "onPause: 1");
        super.onPause();
    }

    /**
     * The deferred setup for a WebView that was missing in initWidget; if it is still missing, a
     * tip asks the user to refresh.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!pageLoaded) {
            if (webView == null) {
                showTipsText("网页控件加载失败，请刷新");
                return;
            }
            configWebSettings();
            setupWebClients();
            initPopupMenu();
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", currentUrl);
            webView.loadUrl(currentUrl, extraHeaders);
            pageLoaded = true;
        }
    }

    /**
     * Text for bible versions flagged by isNc is decrypted with AESCBC128Util before changeGodText
     * is applied; other versions are only passed through changeGodText.
     */
    public final String formatVerseText(String bibleId, String content) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        }
        return TextChangeUtils.changeGodText(content);
    }

    /**
     * 通过这种方法来调用，第三方接口
     */
    public class MJavascriptInterface {
        /**
         * Kept from the constructor; the bridge methods use the outer activity's state directly.
         */
        public Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 获取用户数据接口，阻塞等待授权流程的结果并返回
         */
        @JavascriptInterface
        public String getUserInfos(final String userId, final String userToken, final int authMode, int authPhone, int loginMode) {
            // only pages of the site this screen was opened on get the user's infos, not the sites its links lead to
            String ownHost = PersonPre.getProtocolAndHostFromUrl(String.valueOf(homeUrl));
            if (ownHost.isEmpty() || !ownHost.equals(PersonPre.getProtocolAndHostFromUrl(String.valueOf(currentUrl)))) {
                return null;
            }
            // WebView runs bridge methods on a background thread, so the request is posted to the
            // UI thread while this thread blocks in getResult until a callback delivers the
            // answer; an interrupt returns null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkService3(userId, userToken, authMode, authPhone, loginMode);
                }
            });
            waitingHandler = new WaitingHandler();
            String s = null;
            try {
                s = waitingHandler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return s;
        }

        @JavascriptInterface
        public String openCheckVersion() {
            // Returns a product tag with the version code and name, such as
            // "InHimBible/120/3.2.0", so pages can check the host version.
            return "InHimBible/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }
    }

    /**
     * 初始化更多菜单PopupWindow
     */
    public final void initPopupMenu() {
        // Builds the "more" menu with five actions, plus "run in background" only above API 23.
        popupWindows = new PopupWindows(this);
        View contentView = popupWindows.initPopupWindow(R.layout.pop_web_more_recyclerview);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        List<ShareMoreEntity> shareMoreEntities = new ArrayList<>();
        shareMoreEntities.add(new ShareMoreEntity(R.drawable.website_homepage, getString(R.string.web_homepage)));
        shareMoreEntities.add(new ShareMoreEntity(R.drawable.web_refresh, getString(R.string.refresh)));
        shareMoreEntities.add(new ShareMoreEntity(R.drawable.copy_website, getString(R.string.copy_website)));
        shareMoreEntities.add(new ShareMoreEntity(R.drawable.share_back, getString(R.string.share)));
        shareMoreEntities.add(new ShareMoreEntity(R.drawable.open_in_out, getString(R.string.open_in_web)));
        if (Build.VERSION.SDK_INT > 23) {
            shareMoreEntities.add(new ShareMoreEntity(R.drawable.website_back, getString(R.string.run_in_back)));
        }
        // Each item shows its icon and label; a tap dismisses the popup and passes the label to
        // handleMenuAction as the action code.
        CommonRecyclerAdapter<ShareMoreEntity> commonRecyclerAdapter = new CommonRecyclerAdapter<ShareMoreEntity>(FunctionWebActivity.this, shareMoreEntities, R.layout.item_share_more) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final ShareMoreEntity entity, int position) {
                holder.setImageResource2(R.id.img_icon, entity.getIconId());
                holder.setText(R.id.tv_name, entity.getName());
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        handleMenuAction(entity.getName());
                    }
                });
            }
        };
        recyclerView.setAdapter(commonRecyclerAdapter);
        // MyLayoutManager with auto-measure sizes the RecyclerView to its items inside the popup.
        RecyclerView.LayoutManager layoutManager = new MyLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Requests the user's infos for the page with the given phone mode. Its error paths hand
     * waitingHandler either the server's message or a code-202 JSON with the exception message.
     */
    public final void openServiceUserInfos2(String userId, String userToken, int authPhone) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(userId, userToken, authPhone, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off this callback's progress display before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object apiName, ServiceCheckResponse response) {

            }

            @Override
            public void onResultFail(Object apiName, ServiceCheckResponse response) {

            }

            @Override
            public void onResultError(String msg) {
                waitingHandler.setResult(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(202);
                baseResponse.setMsg(ex.getMessage());
                waitingHandler.setResult(gson.toJson(baseResponse));
            }
        });
    }

    /**
     * Installs the page client, the chrome client and the download listener; returns without
     * effect when the WebView is missing.
     */
    public final void setupWebClients() {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Records each page's URL as it starts, which the bridge's host check reads, and
                // makes sure the WebView is visible.
                currentUrl = url;
                FunctionWebActivity.this.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(logTag, "shouldOverrideUrlLoading: " + url);
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> urlParams = UrlParse.getUrlParams(url);
                    String bs = urlParams.get("bs");
                    List<WebJsonEntity> webJsonEntities = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (webJsonEntities != null && !webJsonEntities.isEmpty()) {
                        publicWebTools.doOpenBibleV2(webJsonEntities);
                    }
                    return true;
                } else if (url.contains("bible://openBible")) {
                    final Map<String, String> params = UrlParse.getUrlParams(url);
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t")) {
                        if (bibleReadDao.initDbNo(params.get("t"))) {
                            bibleId = params.get("t");
                        }
                    }
                    if (params.containsKey("b") && params.containsKey("c")) {
                        List<VersesDto> verses = queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        // No matching verses means the link is consumed and no dialog opens.
                        if (verses.isEmpty()) {
                            Log.e(logTag, "shouldOverrideUrlLoading: 122");
                            return true;
                        }
                        Log.e(logTag, "shouldOverrideUrlLoading: 123");
                        Alert_Dialog_WebBible dialog_webBible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> versesDto) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> selectVerses = new ArrayList<>();
                                List<Integer> versId = new ArrayList<>();
                                for (VersesDto item : versesDto) {
                                    // Builds the quoted verse keys the DAO expects: b=43, c=3,
                                    // verse 16 gives "'verse_43_3_16'".
                                    selectVerses.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + item.getId() + "'");
                                    versId.add(item.getId());
                                }
                                List<VersesDto> allData = bibleReadDao.getAllData(bibleId, selectVerses);
                                // Verses and ids are sorted so the copied text lists them in
                                // order.
                                Collections.sort(allData);
                                Collections.sort(versId);
                                ScriptureCopyTemplate template = null;
                                try {
                                    // The saved copy template may be missing or malformed; the
                                    // parse error is printed and a null template is passed to the
                                    // renderer.
                                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clipboardManager.setText(ScriptureCopyUtil.renderByMore(allData, versId, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), template));
                                showTipsId(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        });
                        String shareTitle = "";

                        // The dialog title is "Book c:v" when verses were given and "Book c"
                        // otherwise, with the book name looked up for the version in use.
                        if (params.containsKey("v")) {
                            shareTitle = String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
                        } else {
                            shareTitle = String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        }
                        dialog_webBible.setV1Data(shareTitle, queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        dialog_webBible.show();
                        return true;
                    } else {
                        Log.e(logTag, "shouldOverrideUrlLoading: 121");
                        return true;
                    }
                }
                // Schemes other than http(s), newtab:, file:, about: and data: (for example tel:
                // or mailto:) go to whichever app handles them. A failure is only printed, and the
                // WebView never loads them.
                if (!url.startsWith("http") && !url.startsWith("newtab:") && !url.startsWith("file:") && !url.startsWith("about:") && !url.startsWith("data:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The link is saved as the resume page before loading, so leaving mid-load still
                // reopens it.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                if (url.startsWith("newtab:")) {
                    String newUrl = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", newUrl);
                    webView.loadUrl(newUrl, extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webView.loadUrl(url, extraHeaders);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DialogHelper.showEasyDialog(FunctionWebActivity.this, "SSL错误，是否继续", "继续", getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Saves the finished URL, then runs a script that rewrites every target=_blank
                // link to a "newtab:" href with target _self, so shouldOverrideUrlLoading sees
                // those clicks.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
            }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Undoes onShowCustomView: it flips the orientation back, shows the page again and
            // empties the video container.
            @Override
            public void onHideCustomView() {
                toggleOrientation();
                webView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }

            /**
             * @param webView
             * @param newProgress 函数：检测加载进度newProgress==100时，进度消失
             */
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar hides; any lower value shows it again and sets the progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            /**
             * @param webView
             * @param title   函数：检测标题改变的情况,点击了链接的t标题显示就立刻设为链接的标题
             */
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // An empty page title falls back to the use_help string.
                if (!TextUtils.isEmpty(title)) {
                    topTitle.setText(title);
                } else {
                    topTitle.setText(getString(R.string.use_help));
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                toggleOrientation();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                super.onShowCustomView(view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier unanswered chooser callback is answered with null first, since
                // WebView expects every chooser callback to be completed.
                if (FunctionWebActivity.this.filePathCallback != null) {
                    FunctionWebActivity.this.filePathCallback.onReceiveValue(null);
                }
                // From Lollipop on, the WebView's own chooser intent is started with request 188;
                // returning true tells the WebView the app handles the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FunctionWebActivity.this.filePathCallback = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 188);
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download offers three choices: open it in a browser (https only, via
                // openInBrowser), cancel, or load the home page when it is not already showing.
                DialogHelper.showMoreDialog(FunctionWebActivity.this, getString(R.string.has_down_task), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.back_to_homepage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openInBrowser(url);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(homeUrl)) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", homeUrl);
                            webView.loadUrl(homeUrl, extraHeaders);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns verses for a book and chapter given as digit strings, never null. Non-digit or empty
     * input such as "John" gives an empty list. No verse gives the whole chapter: book "43" and
     * chapter "3" returns all of chapter 3. A verse spec that resetVerseText reduces to empty also
     * gives an empty list.
     */
    public final List<VersesDto> queryVerses(String bibleId, String book, String chapter, String verse) {
        List<VersesDto> versesDtos = new ArrayList<>();
        if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(chapter) && TextUtils.isDigitsOnly(book) && TextUtils.isDigitsOnly(chapter)) {
            if (TextUtils.isEmpty(verse)) {
                versesDtos.addAll(bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter)));
            } else {
                if (TextChangeUtils.resetVerseText(verse).isEmpty()) {
                    return versesDtos;
                }
                versesDtos.addAll(bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse)));
            }
        }
        return versesDtos;
    }

    /**
     * A ListView adapter for verse rows. Its inflater, activity and bibleVersion fields are public
     * and must be assigned before the first getView.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

        public LayoutInflater inflater;
        public FunctionWebActivity activity;
        public String bibleVersion;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: a new row is inflated and tagged with its holder, and a
            // recycled row's holder is read from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row reads "id, two tabs, text", for example "16\t\t…", with the text passed
            // through formatVerseText for the adapter's version.
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), activity.formatVerseText(bibleVersion, mDataList.get(position).getContent())));
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.verse_text)
            public TextView verseText;

            /**
             * xUtils injects the verseText field from the row view.
             */
            public ViewHolder(View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }
}
