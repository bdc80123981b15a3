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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yhao.floatwindow.FloatWindow;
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

/**
 * xUtils builds the content view from this layout and fills every ViewInject field below from it.
 */
@ContentView(R.layout.activity_public_web)
public class FunctionOtherWebActivity extends BaseBibleActivity {
    /**
     * Intent extra key under which start() stores the Serializable RecommendDto that initWidget
     * reads back.
     */
    public static String EXTRA_WEB_SITE = "extraWebSite";
    @ViewInject(R.id.web_show)
    public WebView webView;
    @ViewInject(R.id.top_title)
    public TextView titleView;
    @ViewInject(R.id.web_progress)
    public ProgressBar progressBar;
    @ViewInject(R.id.video_container)
    public FrameLayout videoContainer;
    @ViewInject(R.id.web_close)
    public ImageView closeButton;
    @ViewInject(R.id.web_more)
    public ImageView moreButton;

    @ViewInject(R.id.activity_back)
    public ImageView backButton;

    @ViewInject(R.id.all_back)
    public FrameLayout allBackLayout;

    @ViewInject(R.id.web_more_container)
    public LinearLayout moreContainer;

    /**
     * Chosen afresh by handleShare on each call: it is reset to null and then set from the share
     * type, for QQ only inside the availability callback.
     */
    public Platform sharePlatform;
    /**
     * Pending WebView file-chooser callback. onShowFileChooser stores it and onActivityResult
     * answers it for request 188 and clears it, so that each chooser is answered exactly once.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Object.toString of the activity, the class name plus a hash, used as the tag for the
     * file-chooser log line.
     */
    public String logTag = this.toString();
    public BibleReadDao bibleReadDao;
    public PublicWebTools webTools;
    public PopupWindows morePopup;
    public Gson gson;
    /**
     * Channel between the blocking JS bridge call and the asynchronous auth and login results.
     * getUserInfos replaces it on every call, and each result path calls setResult on whichever
     * instance is current.
     */
    public WaitingHandler waitingHandler;
    public String bibleId;
    /**
     * Lower of the authPhone level asked for by the page and the one returned by the server; saved
     * by checkServiceAuth so the login result for request 1036 can reuse it.
     */
    public int authLevel;
    public RecommendDto recommendDto;
    /**
     * The dto's own link, set once in initWidget; the home action, the download dialog and the
     * bridge's host check all compare against it.
     */
    public String homeUrl = "";
    /**
     * Volatile because onPageStarted writes it on the UI thread while getUserInfos reads it on the
     * JavaScript bridge thread.
     */
    public volatile String currentUrl;//当前的web地址;


    /**
     * 供网页js调用的接口
     */
    public class MJavascriptInterface {
        public Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 提供给前端的调用方法，阻塞等待结果返回
         *
         * @return 结果 json
         */
        @JavascriptInterface
        public String getUserInfos(final String userId, final String token, final int vlevel, final int authPhone, final int loginFlag) {
            // only pages of the site this screen was opened on get the user's infos, not the sites its links lead to
            String ownHost = PersonPre.getProtocolAndHostFromUrl(String.valueOf(homeUrl));
            // Only the protocol and host are compared, so any path on the starting site passes,
            // while a page on another host, or an empty host for homeUrl, makes the page receive
            // null and no request is made.
            if (ownHost.isEmpty() || !ownHost.equals(PersonPre.getProtocolAndHostFromUrl(String.valueOf(currentUrl)))) {
                return null;
            }
            // Bridge methods run on a WebView background thread, so the network check and any
            // screen launch it leads to are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkServiceAuth(userId, token, vlevel, authPhone, loginFlag);
                }
            });
            // The bridge thread then blocks in getResult until a callback calls setResult with a
            // JSON string; if the wait is interrupted the page receives null.
            waitingHandler = new WaitingHandler();
            String result = null;
            try {
                result = waitingHandler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        @JavascriptInterface
        public String openCheckVersion() {
            // Reports the app build to the page as name/versionCode/versionName; for example code
            // 120 and name 3.2.0 give "InHimBible/120/3.2.0".
            return "InHimBible/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }
    }

    /**
     * xUtils routes clicks on the listed views to this method, and the switch selects the action
     * by view id.
     */
    @Event(value = {R.id.activity_back, R.id.reload_error, R.id.web_more, R.id.web_close, 2131361954})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                // Web history comes first: before going back, the previous entry's address is
                // saved as this dto's resume page, so reopening the app lands where the user went
                // back to.
                if (webView.canGoBack()) {
                    WebBackForwardList webViewHistory = webView.copyBackForwardList();  //获取历史记录
                    // canGoBack guarantees the current index is at least 1, so index minus one is
                    // a valid entry; with three pages and current index 2, entry 1 is saved.
                    if (null != webViewHistory && 0 != webViewHistory.getSize() && null != webViewHistory.getItemAtIndex(webViewHistory.getCurrentIndex() - 1)) {
                        String webUrl = webViewHistory.getItemAtIndex(webViewHistory.getCurrentIndex() - 1).getUrl(); //获取上一个记录的url
                        PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), webUrl);
                    }
                    webView.goBack();
                    break;
                }
                //id 为 -1 时转为悬浮窗在后台运行
                if (recommendDto.getId() == -1) {
                    showFloatWindow();
                    break;
                }
                // When this dto is the one ZBCache holds for the floating window, the task only
                // moves to the back so the floating entry can return to this same page.
                if (ZBCache.getRecommendDto() != null && ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                    moveTaskToBack(true);
                    break;
                }
                finish();
                break;
            }
            case R.id.reload_error:
                webView.reload();
                break;
            case R.id.web_close:
                // Type 2 is what showFloatWindow records; closing then destroys the floating
                // window and clears ZBCache so the next showFloatWindow builds a new one instead
                // of offering a replacement.
                if (ZBCache.getNowWebType() == 2) {
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                finish();
                break;
            case R.id.web_more:
                // Last case, so it needs no break; the popup opens at the bottom of the screen.
                morePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Entry point for other screens; the dto travels as the EXTRA_WEB_SITE extra and initWidget
     * finishes the screen if it is missing.
     */
    public static void start(Context context, RecommendDto dto) {
        Intent intent = new Intent(context, FunctionOtherWebActivity.class);
        intent.putExtra(EXTRA_WEB_SITE, dto);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Receives messages on the main thread. "voice_log_open" opens VoiceLongActivity at the y
        // of the window tagged "voice_tag" and passes whether its x lies left of the screen
        // centre, so x 300 on a 1080-pixel-wide screen gives true; "finish_fwo" closes this
        // screen.
        switch (event.getMessage()) {
            case "voice_log_open":
                VoiceLongActivity.start(this, FloatWindow.get("voice_tag").getY(), FloatWindow.get("voice_tag").getX() < (DensityUtil.getScreenWidth() / 2));
                break;
            case "finish_fwo":
                finish();
                break;
        }
    }

    /**
     * There are three cases: another dto is already floating and the user is asked to replace it,
     * this dto is already floating, or nothing floats yet and a new button is built; each ends by
     * moving the task to the back.
     */
    public final void showFloatWindow() {
        if (ZBCache.getRecommendDto() != null) {
            if (ZBCache.getRecommendDto().getId() != recommendDto.getId()) {
                // On confirm, the existing floating view is reused. Its icon shows this dto's
                // image, or its name when the icon is empty. ZBCache then points at this dto, and
                // "finish_fw" is posted for whichever screen listens to it.
                DialogHelper.showEasyDialog(this, "当前已经有应用在后台运行,是否将其替换?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //替换图片
                        ImageView imageView = FloatWindow.get().getView().findViewById(R.id.float_icon);
                        TextView textView = FloatWindow.get().getView().findViewById(R.id.float_name);
                        if (!TextUtils.isEmpty(recommendDto.getIcon())) {
                            imageView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.GONE);
                            GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
                        } else {
                            imageView.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(recommendDto.getName());
                        }
                        //设置数据
                        ZBCache.setRecommendDto(recommendDto);
                        ZBCache.setNowWebType(2);
                        EventBus.getDefault().post(new MessageEvent("finish_fw"));
                        moveTaskToBack(true);
                    }
                });
            } else {
                moveTaskToBack(true);
            }
        } else {
            // A new 54dp button is placed at the bottom right: x is screen width minus 54dp and y
            // is screen height minus 100dp, so on a 1080-pixel screen at density 3, x is 1080 -
            // 162 = 918.
            LayoutInflater inflater = LayoutInflater.from(ZBCache.getContext());
            View v = inflater.inflate(R.layout.float_button, null);
            ImageView imageView = v.findViewById(R.id.float_icon);
            GlideHelper.showCircleImg(recommendDto.getIcon(), imageView);
            FloatWindow.with(getApplicationContext())
                    .setView(v)
                    .setWidth(DensityUtil.dip2px(54))
                    .setHeight(DensityUtil.dip2px(54))
                    .setDesktopShow(true)
                    .setFilter(false, FunctionOtherWebActivity.class, FunctionWebActivity.class)
                    .setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54))
                    .setY(DensityUtil.getScreenHeight() - DensityUtil.dip2px(100))
                    .build();
            // Recording the dto and type 2 here is what later lets the back button, the close
            // button and the replace check recognise this screen as the floating one.
            ZBCache.setRecommendDto(recommendDto);
            ZBCache.setNowWebType(2);
            moveTaskToBack(true);
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        webTools = new PublicWebTools(this);
        EventBus.getDefault().register(this);
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(EXTRA_WEB_SITE);
        bibleReadDao = new BibleReadDao();
        setSwipeBackEnable(false);
        // Without a dto there is nothing to load; finish returns before any field that depends on
        // the dto is touched.
        if (recommendDto == null) {
            finish();
            return;
        }
        if (PersonPre.getDark()) {
            closeButton.setImageResource(R.drawable.web_close_dark);
            moreButton.setImageResource(R.drawable.web_more_dark);
            backButton.setImageResource(R.drawable.public_dark);
            allBackLayout.setBackgroundResource(R.drawable.common_bg_dark);
            moreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        // Resume rule: a saved page is used only when it shares protocol and host with the dto's
        // link. If the saved page sits on another host, the link is loaded and overwrites the
        // saved value.
        currentUrl = recommendDto.getLinks();
        homeUrl = recommendDto.getLinks();
        if (!TextUtils.isEmpty(PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId())))) {
            String savedUrl = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
            if (Objects.equals(PersonPre.getProtocolAndHostFromUrl(savedUrl), PersonPre.getProtocolAndHostFromUrl(recommendDto.getLinks()))) {
                currentUrl = savedUrl;
            } else {
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
            }
        }
        // Settings, the clients with the JS bridge, and the menu must exist before loadUrl, so the
        // first page already passes through the clients and can reach the bridge.
        initWebSettings();
        initWebClients();
        initMorePopup();
        Map<String, String> extraHeaders = new HashMap<>();
        // The first request carries its own address as Referer; every later navigation in
        // shouldOverrideUrlLoading does the same.
        extraHeaders.put("Referer", currentUrl); // 添加自定义请求头
        webView.loadUrl(currentUrl, extraHeaders);
    }

    /**
     * Asks the server how the page's service must be authorised. Each branch either writes a JSON
     * answer into waitingHandler or starts a screen whose result comes back through
     * onActivityResult.
     */
    public final void checkServiceAuth(String userId, String token, int vlevel, int authPhone, int loginFlag) {
        UserHttpHelper.getInstace(this).checkService(userId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, FunctionOtherWebActivity.this) {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure is turned into a code 202 response carrying the exception
                // message, so the blocked bridge call still returns.
                BaseResponse response = new BaseResponse();
                response.setCode(202);
                response.setMsg(ex.getMessage());
                waitingHandler.setResult(gson.toJson(response));
            }

            @Override
            public void onStarted() {
                // The progress display is switched off before the base onStarted runs, because
                // this check runs in the background of a page.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object resultStr, ServiceCheckResponse result) {
                // The raw response text goes back to the page unchanged.
                waitingHandler.setResult((String) resultStr);
            }

            @Override
            public void onResultSuccess(Object resultStr, ServiceCheckResponse result) {
                // The data field is serialised again and parsed as ServiceCheckDto, since the
                // response holds it untyped.
                String json = gson.toJson(result.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(json, ServiceCheckDto.class);
                    // For example, a page asking for authPhone 1 and a server allowing 0 gives
                    // authLevel 0.
                    authLevel = Math.min(authPhone, serviceCheckDto.getAuthPhone());
                    // When the page asks for level 1 and the server's auth mode is 1, a local
                    // login is needed. A logged-in user goes straight to requestUserInfos.
                    // Otherwise loginFlag 0 opens the login screen for request 1036, and any other
                    // flag answers 202 "not logged in".
                    if (vlevel == 1 && serviceCheckDto.getAuthMode() == 1) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            requestUserInfos(PersonPre.getUserID(), PersonPre.getUserToken(), authLevel);
                        } else {
                            if (loginFlag == 0) {
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                BaseResponse response = new BaseResponse();
                                response.setCode(202);
                                response.setMsg("用户未登录");
                                waitingHandler.setResult(gson.toJson(response));
                            }
                        }
                    } else {
                        // Every other combination is handed to JumpActivity together with all of
                        // the page's parameters.
                        JumpActivity.launch(FunctionOtherWebActivity.this, true, userId, token, vlevel, authPhone, loginFlag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseResponse response = new BaseResponse();
                    response.setCode(202);
                    response.setMsg(e.getMessage());
                    waitingHandler.setResult(gson.toJson(response));
                }
            }
        });
    }

    /**
     * Dispatches on the menu item's display text, which initMorePopup sets from the same string
     * resources. sharedUrl adds a time parameter with "&" when the address already has a query and
     * with "?" otherwise, so ".../a?x=1" becomes ".../a?x=1&time=<now>".
     */
    public final void handleMoreAction(String name) {
        String sharedUrl = webView.getUrl() + (String.valueOf(webView.getUrl()).contains("?") ? "&time=" : "?time=") + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        if (name.equals(getString(R.string.web_homepage))) {
            // Home loads homeUrl only when the WebView is not already showing exactly that
            // address.
            if (TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(homeUrl)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", homeUrl); // 添加自定义请求头
                webView.loadUrl(homeUrl, extraHeaders);
            }
        }
        if (name.equals(getString(R.string.refresh))) {
            webView.reload();
        }

        if (name.equals(getString(R.string.copy_website))) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(sharedUrl);
                showTipsId(R.string.copy_success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (name.equals(getString(R.string.share))) {
            // The chosen platform index from the dialog goes to handleShare; the dialog's own copy
            // entry is hidden because the menu already offers copying.
            ShareBottomDialog shareBottomDialog = new ShareBottomDialog(mContext, new ShareBottomDialog.OnShareClick() {
                @Override
                public void share(int type) {
                    handleShare(type);
                }
            });
            shareBottomDialog.getShare_copy().setVisibility(View.GONE);
            shareBottomDialog.show();
        }

        if (name.equals(getString(R.string.open_in_web))) {
            try {
                openUrlInBrowser(sharedUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (name.equals(getString(R.string.run_in_back))) {
            //去运行在后台
            showFloatWindow();
        }
    }

    /**
     * Share types are 0 Wechat, 1 WechatMoments, 2 QQ, 3 copy and 4 the system chooser. The shared
     * link is a landing page on appBaseHost, not the current page itself.
     */
    public final void handleShare(int type) {
        sharePlatform = null;
        switch (type) {
            case 0:
                //微信
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 1:
                //朋友圈
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                }
                sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case 2:
                //QQ：
                JudgeUtils.isQQClientAvailable(getBaseContext(), (isRunNow) -> {
                    if (isRunNow) {
                        sharePlatform = ShareSDK.getPlatform(QQ.NAME);
                    } else {
                        ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                    }
                });
                break;
            case 3:
                //拷贝
                break;
            case 4:
                //其它分享
                break;
        }

        Platform.ShareParams sp = new Platform.ShareParams();

        WebShareAppEntity webShareAppEntity = new WebShareAppEntity();
        webShareAppEntity.setF(BaseApi.appId);
        webShareAppEntity.setL(webView.getUrl());
        webShareAppEntity.setI(recommendDto.getIcon());
        String jsonString = gson.toJson(webShareAppEntity);
        // msg is the JSON of app id, current page and icon, Base64-encoded without line breaks and
        // then URI-escaped so characters such as "+", "/" and "=" survive in the query.
        String encodeString = Uri.encode(Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP));
        String shareUrl = AppConstants.appBaseHost + "/apps_discover.html?msg=" + encodeString + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        // The web-page share type is set only for the two Wechat types; QQ links the title to the
        // address with setTitleUrl instead.
        if (type < 2) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
        sp.setTitle(webView.getTitle());
        sp.setText("");
        sp.setImageUrl(recommendDto.getIcon());

        if (type < 2) {
            sp.setUrl(shareUrl);
            sharePlatform.share(sp);
        } else if (type == 2) {
            sp.setTitleUrl(shareUrl); // 标题的超链接
            if (sharePlatform != null) {
                sharePlatform.share(sp);
            }
        } else if (type == 3) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shareUrl);
            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
        } else if (type == 4) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(Intent.createChooser(shareIntent, recommendDto.getName()));
        }
    }

    /**
     * Opens the address in an outside browser through a VIEW intent with the BROWSABLE category;
     * startActivity throws when no app handles it, which handleMoreAction catches.
     */
    public final void openUrlInBrowser(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Used when entering and leaving fullscreen video: it flips the current orientation, and
     * onConfigurationChanged then sets the matching fullscreen flags.
     */
    public final void toggleScreenOrientation() {
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
            Log.i("ToVmp", "横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
            Log.i("ToVmp", "竖屏");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 102 returns a "login_result" string that is passed to the page as is, while a
        // missing result answers code 203 "cancelled".
        if (requestCode == 102) {
            if (data != null) {
                String userInfo = data.getStringExtra("login_result");
                waitingHandler.setResult(userInfo);
            } else {
                BaseResponse response = new BaseResponse();
                response.setCode(203);
                response.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(response));
            }
        }

        // Request 1036 is the login screen opened by checkServiceAuth. The new user id and token
        // are used with the authLevel saved there, and a cancelled login answers 203.
        if (requestCode == 1036) {
            if (data != null) {
                String id = data.getStringExtra("BIBLE_VIPlogin_user_id");
                String token = data.getStringExtra("BIBLE_VIPlogin_user_token");
                requestUserInfos(id, token, authLevel);
            } else {
                BaseResponse response = new BaseResponse();
                response.setCode(203);
                response.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(response));
            }
        }
        // Request 188 is the file chooser: the picked Uri is passed as a one-element array and the
        // callback is cleared so the next chooser starts fresh.
        if (requestCode == 188) {
            if (data != null) {
                Uri result = data.getData();
                Intent intent = new Intent();
                intent.setData(result);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                    filePathCallback = null;
                }
            } else {
                // Answering null tells the WebView the choice was cancelled, which releases the
                // page's file input.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            WebBackForwardList webViewHistory = webView.copyBackForwardList();  //获取历史记录
            if (null != webViewHistory && 0 != webViewHistory.getSize() && null != webViewHistory.getItemAtIndex(webViewHistory.getCurrentIndex() - 1)) {
                String webUrl = webViewHistory.getItemAtIndex(webViewHistory.getCurrentIndex() - 1).getUrl(); //获取上一个记录的url
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), webUrl);
            }
            webView.goBack();
        } else if (ZBCache.getRecommendDto() != null && ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar again and landscape hides it, so video rotated by
        // toggleScreenOrientation fills the screen.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏显示状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and clearCache(true) also drops disk files; the
        // field is then nulled so nothing reaches the destroyed view.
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
        // Balances the register call made at the start of initWidget.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Content of translations that isNc marks is stored AES-encrypted and is decoded before
     * changeGodText; other translations only go through changeGodText.
     */
    public final String decodeVerseContent(String bibleId, String content) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        }
        return TextChangeUtils.changeGodText(content);
    }

    //启动用户信息获取
    public final void requestUserInfos(String userId, String token, int vlevel) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(userId, token, vlevel, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, FunctionOtherWebActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object resultStr, ServiceCheckResponse result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                BaseResponse response = new BaseResponse();
                response.setCode(202);
                response.setMsg(ex.getMessage());
                waitingHandler.setResult(gson.toJson(response));
            }

            @Override
            public void onResultSuccess(Object resultStr, ServiceCheckResponse result) {

            }

            @Override
            public void onResultError(String message) {
                waitingHandler.setResult(message);
            }
        });
    }

    /**
     * Builds the six-entry page menu. A click dismisses the popup and passes the item's display
     * name to handleMoreAction, so labels and dispatch must use the same string resources.
     */
    public final void initMorePopup() {
        morePopup = new PopupWindows(this);

        View view = morePopup.initPopupWindow(R.layout.pop_web_more_recyclerview);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        //设置数据
        List<ShareMoreEntity> shareAppList = new ArrayList<>();
        shareAppList.add(new ShareMoreEntity(R.drawable.website_homepage, getString(R.string.web_homepage)));
        shareAppList.add(new ShareMoreEntity(R.drawable.web_refresh, getString(R.string.refresh)));
        shareAppList.add(new ShareMoreEntity(R.drawable.copy_website, getString(R.string.copy_website)));
        shareAppList.add(new ShareMoreEntity(R.drawable.share_back, getString(R.string.share)));
        shareAppList.add(new ShareMoreEntity(R.drawable.open_in_out, getString(R.string.open_in_web)));
        shareAppList.add(new ShareMoreEntity(R.drawable.website_back, getString(R.string.run_in_back)));

        //设置适配器
        CommonRecyclerAdapter<ShareMoreEntity> shareMoreAdapter = new CommonRecyclerAdapter<ShareMoreEntity>(this, shareAppList, R.layout.item_share_more) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, ShareMoreEntity entity, int pos) {
                holder.setImageResource2(R.id.img_icon, entity.getIconId());
                holder.setText(R.id.tv_name, entity.getName());
                //点击监听
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        morePopup.dismiss();
                        String item = entity.getName();
                        handleMoreAction(item);
                    }
                });
            }
        };
        recyclerView.setAdapter(shareMoreAdapter);

        //set layoutManager
        RecyclerView.LayoutManager layoutManager = new MyLayoutManager();
        // Auto-measure lets the custom layout manager size the list to its contents inside the
        // popup.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Enables JavaScript, DOM storage, zoom, multiple windows and mixed content, and keeps scripts
     * in file URLs from reaching other origins.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        //获取WebSettings
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面使用到了js,那么webView必须设置支持js 否则访问效果会出不来
        webSettings.setJavaScriptEnabled(true);
        //允许js自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        // 不允许在file url下执行脚本访问其他的file源
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 不允许在file url下执行脚本访问任何源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);//启用数据库存储
        //设置此属性，可任意比例缩放
        webSettings.setBuiltInZoomControls(true);
        // 设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.setUseWideViewPort(true);
        //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);
        //设置可以多窗口
        webSettings.setSupportMultipleWindows(true);

        //设置是否加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置地理位置WebChromeClient的定位的Geolocation的权限
        webSettings.setGeolocationEnabled(true);

        //设置缓存类型
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= 23) {
            webSettings.setOffscreenPreRaster(true);  //滚动到屏幕外时也光栅化
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String oldAgent = webSettings.getUserAgentString();
        // The user agent keeps the system string and appends the app marker with the versionCode,
        // plus " zny.nightmode" in dark mode so pages can switch theme.
        String newAgent = oldAgent + "appvendor.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : "");
        webSettings.setUserAgentString(newAgent);
        webView.setDrawingCacheEnabled(true);
        // 滚动条自动淡出
        webView.setScrollbarFadingEnabled(true);

        // Any loaded page can see this bridge object; getUserInfos itself checks the host before
        // answering.
        webView.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }

    //译本id，卷，章，节
    public final List<VersesDto> queryVerseList(String bibleId, String kj, String jj, String neirong) {
        if (TextUtils.isEmpty(kj) || TextUtils.isEmpty(jj) || !TextUtils.isDigitsOnly(kj) || !TextUtils.isDigitsOnly(jj)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(neirong)) {
            return bibleReadDao.getVerse(bibleId, Integer.parseInt(kj), Integer.parseInt(jj));
        } else {
            List<Integer> trainContent = TextChangeUtils.resetVerseText(neirong);
            if (trainContent.isEmpty()) {
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleId, kj, jj, TextChangeUtils.resetVerseText(neirong));
        }
    }

    /**
     * Installs the page client, the chrome client and the download listener on the WebView.
     */
    public final void initWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page is saved as the resume address. The script then rewrites
                // every link with target "_blank" to "newtab:" plus its absolute href and target
                // "_self", so it opens in this WebView and shouldOverrideUrlLoading strips the
                // prefix.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated when a page starts, before any script on it can call the bridge, so the
                // host check in getUserInfos sees the page that is loading.
                currentUrl = url;
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a failing main page hides the WebView; failing images or scripts leave
                    // it shown, and the next onPageStarted shows it again.
                    if (request.isForMainFrame()) {
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 询问用户是否继续加载
                DialogHelper.showEasyDialog(FunctionOtherWebActivity.this, "SSL错误，是否继续", "继续", getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //这里对特殊协议进行处理
                if (url.startsWith("bible://v2/openBible")) {
                    // The v2 form carries a JSON array in the "bs" parameter; a non-empty list
                    // goes to PublicWebTools, and an unparsable or empty one is swallowed.
                    Map<String, String> map = UrlParse.getUrlParams(url);
                    String bs = map.get("bs");
                    List<WebJsonEntity> list = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        webTools.doOpenBibleV2(list);
                    }
                    return true;
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // The translation defaults to the one being read, and "t" overrides it only
                    // when initDbNo accepts that id.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t") && bibleReadDao.initDbNo(params.get("t"))) {
                        bibleId = params.get("t");
                    }
                    // Book "b" and chapter "c" are required; without them the link is just
                    // consumed. When the verse query is empty, no dialog opens.
                    if (params.containsKey("b") && params.containsKey("c")) {
                        List<VersesDto> list = queryVerseList(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        if (list.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible.WebBibleClickListener listener = new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> selectList) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> tableNameList = new ArrayList<>();
                                List<Integer> selectedList = new ArrayList<>();
                                for (VersesDto dto : selectList) {
                                    // Row names follow verse_book_chapter_id in quotes, so book 1,
                                    // chapter 2, verse 3 gives 'verse_1_2_3'.
                                    tableNameList.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                                    selectedList.add(dto.getId());
                                }
                                List needCopy = bibleReadDao.getAllData(bibleId, tableNameList);
                                //排序
                                Collections.sort(needCopy);
                                Collections.sort(selectedList);
                                ScriptureCopyTemplate copyTemplate = null;
                                try {
                                    // The saved copy template is optional; a parse failure leaves
                                    // it null for renderByMore.
                                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clipboard.setText(ScriptureCopyUtil.renderByMore(needCopy, selectedList, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), copyTemplate));
                                showTipsId(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        };
                        Alert_Dialog_WebBible verseDialog = new Alert_Dialog_WebBible(mContext, listener);
                        // The title is "Book c:v" when a verse is given, and "Book c" for a whole
                        // chapter.
                        String title = params.containsKey("v") ? String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v")) :
                                String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        verseDialog.setV1Data(title, queryVerseList(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        verseDialog.show();
                    }
                    return true;
                } else {
                    PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                }
                // Strips the prefix added by the onPageFinished script; for example "newtab:" plus
                // an address loads that address with itself as Referer.
                if (url.startsWith("newtab:")) {
                    String urlNew = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", urlNew); // 添加自定义请求头
                    webView.loadUrl(urlNew, extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url); // 添加自定义请求头
                    webView.loadUrl(url, extraHeaders);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Leaving fullscreen video rotates back, shows the page again and drops the video
                // view from the container.
                toggleScreenOrientation();
                webView.setVisibility(View.VISIBLE); //恢复View视图
                videoContainer.setVisibility(View.GONE); //隐藏全屏的视频
                videoContainer.removeAllViews(); //移除所有的视频
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below that it reappears if hidden and shows the value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                if (!TextUtils.isEmpty(s)) {
                    titleView.setText(s);
                    return;
                }
                // An empty page title falls back to a fixed string resource.
                titleView.setText(getString(R.string.use_help));
            }


            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                toggleScreenOrientation();
                webView.setVisibility(View.GONE); //隐藏视图
                videoContainer.setVisibility(View.VISIBLE); //显示全屏的视频
                videoContainer.addView(view); //将全屏的视图添加到View中
                super.onShowCustomView(view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //兼容图片上传
                if (FunctionOtherWebActivity.this.filePathCallback != null) {
                    FunctionOtherWebActivity.this.filePathCallback.onReceiveValue(null);
                }
                // Only from SDK 21 is the chooser started, for request 188; returning true tells
                // the WebView the request is handled.
                if (Build.VERSION.SDK_INT >= 21) {
                    FunctionOtherWebActivity.this.filePathCallback = filePathCallback;
                    Log.e(logTag, "onShowFileChooser: " + fileChooserParams.createIntent());
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 188);
                }
                return true;
            }
        });

        //WebView/DownloadListener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                DialogHelper.showMoreDialog(FunctionOtherWebActivity.this, getString(R.string.has_down_task),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        getString(R.string.back_to_homepage),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrlInBrowser(url);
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
                                    extraHeaders.put("Referer", homeUrl); // 添加自定义请求头
                                    webView.loadUrl(homeUrl, extraHeaders);
                                }
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * List adapter that shows each verse as its number and its decoded text, reusing row views
     * through a tagged ViewHolder.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater;
        public String bibleId;
        public FunctionOtherWebActivity activity;

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Verse 16 shows as "16", two tabs, then the content decoded by decodeVerseContent for
            // the adapter's bibleId.
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(i).getId()), activity.decodeVerseContent(bibleId, mDataList.get(i).getContent())));
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;

            public ViewHolder(View view) {
                // xUtils fills verseText from the row view when the holder is created.
                x.view().inject(this, view);
            }
        }

    }
}
