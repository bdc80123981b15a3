/*
 * Shows the web page described by a RecommendDto in a WebView, reopens the last URL saved for that
 * item, and gives the page a JavaScript bridge that answers user-info requests. start() puts the
 * dto in the intent, and initWidget reads it, picks the URL, sets up the WebView and the more-menu
 * popup, then loads the page. Navigation callbacks keep currentUrl and the per-id saved URL up to
 * date. getUserInfos runs on the bridge thread: it posts checkService2 to the UI thread and waits
 * on waitingHandler, which the HTTP callbacks or onActivityResult later fill. ZBCache holds
 * process-wide state shared with the floating button: the parked dto and a web type, where 1 means
 * parked; back and close clear that state.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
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

import com.google.gson.Gson;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_web)
public class FunctionLowWebActivity extends BaseBibleActivity {

    /**
     * Intent extra key. start() stores the dto under it as a Serializable, and initWidget reads it
     * back with getSerializableExtra.
     */
    public static String EXTRA_WEB_SITE = "extraWebSite";

    @ViewInject(R.id.web_show)
    public WebView webView;
    @ViewInject(R.id.top_title)
    public TextView titleView;
    @ViewInject(R.id.web_progress)
    public ProgressBar progressBar;
    @ViewInject(R.id.error_show)
    public LinearLayout errorView;
    @ViewInject(R.id.video_container)
    public FrameLayout videoContainer;

    
    /**
     * If the dto is null, the activity still starts, but initWidget finishes it at once.
     */
    public static void start(Context context, RecommendDto dto){
        Intent intent = new Intent(context, FunctionLowWebActivity.class);
        intent.putExtra(FunctionLowWebActivity.EXTRA_WEB_SITE, dto);
        context.startActivity(intent);
    }
    private RecommendDto recommendDto;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while getUserInfos reads it on
     * the WebView's JavaScript bridge thread.
     */
    private volatile String currentUrl;
    /**
     * Holds the dto's link once initWidget has run and is never reassigned afterwards. The home
     * menu item, the download dialog and the host check in getUserInfos all compare against it.
     */
    private String homeUrl= "";
    private PopupWindows morePopup;

    private Gson gson;
    /**
     * Stores the lower of the page's requested level and the service's authPhone from
     * checkService2, so that after login, request 1036 can reuse it in fetchServiceUserInfos.
     */
    private int authLevel;
    /**
     * False only when initWidget found no WebView. The refresh item then runs the full setup
     * instead of a plain reload.
     */
    private boolean webReady = true;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        recommendDto = (RecommendDto) getIntent().getSerializableExtra(EXTRA_WEB_SITE);
        // Registration happens before the null-dto finish, which keeps the unconditional
        // unregister in onDestroy matched on every path.
        EventBus.getDefault().register(this);
        if (recommendDto == null){
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.float_button, null);
        ImageView image = view.findViewById(R.id.float_icon);
        GlideHelper.showCircleImg(recommendDto.getIcon(), image);
        // currentUrl and homeUrl start out equal. Only currentUrl may then be swapped for a saved
        // URL or changed by navigation.
        currentUrl = recommendDto.getLinks();
        homeUrl = recommendDto.getLinks();
        showTipsText("这是低版本功能中心");
        // Without a WebView, settings, clients and loading are skipped, but the popup is still
        // built so its refresh item can finish the setup later.
        if (webView == null){
            webReady = false;
            initMorePopup();
            return;
        }
        String saveUrl = PersonPre.getSaveInUrl(String.valueOf(recommendDto.getId()));
        if (!TextUtils.isEmpty(saveUrl)) {
            String oldHost = PersonPre.getProtocolAndHostFromUrl(saveUrl);
            String newHost = PersonPre.getProtocolAndHostFromUrl(currentUrl);
            if (Objects.equals(oldHost,newHost)){
                currentUrl = saveUrl;
            }else {
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), currentUrl);
            }
        }
        initWebSettings();
        initWebClients();
        initMorePopup();
        // Each load in this class sends a Referer header equal to the URL being loaded.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", currentUrl);
        webView.loadUrl(currentUrl, extraHeaders);
    }

    /**
     * fl_interpretation is bound here but falls to the default case.
     */
    @Event({R.id.activity_back,R.id.reload_error,R.id.web_close,R.id.web_more,R.id.fl_interpretation})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                // Before going back, the back arrow saves the previous history entry's URL under
                // the dto id, so the next visit reopens the page the user lands on. If there is no
                // history, it clears a parked state and finishes.
                if (this.webView.canGoBack()) {
                    WebBackForwardList backForwardList = this.webView.copyBackForwardList();
                    if (backForwardList != null && backForwardList.getSize() != 0) {
                        // canGoBack being true means an entry exists before the current one, so
                        // current index minus one is the page goBack will show.
                        WebHistoryItem url = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
                        if (url != null) {
                            String url1 = url.getUrl();
                            PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url1);
                        }
                    }
                    this.webView.goBack();
                } else {
                    // Web type 1 means the floating button is showing for this app. Destroying it
                    // and resetting ZBCache frees the slot for another screen.
                    if (ZBCache.getNowWebType() == 1){
                        FloatWindow.destroy();
                        ZBCache.setNowWebType(0);
                        ZBCache.setRecommendDto(null);
                    }
                    finish();
                }
                break;
            case R.id.reload_error:
                // onPageStarted hides the error view again once the reload begins.
                webView.reload();
                break;
            case R.id.web_close:
                if (ZBCache.getNowWebType() == 1){
                    FloatWindow.destroy();
                    ZBCache.setNowWebType(0);
                    ZBCache.setRecommendDto(null);
                }
                finish();
                break;
            case R.id.web_more:
                morePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the URL to another app as a browsable VIEW intent. startActivity throws
     * ActivityNotFoundException when no app can handle it, which is why the open_in_web item wraps
     * this call.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Reads the current configuration and asks for the opposite orientation. Because
     * onShowCustomView and onHideCustomView both call it, portrait becomes landscape for
     * fullscreen video and switches back on exit.
     */
    private void toggleOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * EventBus delivers these on the main thread. "finish_fw" closes this screen. "voice_log_open"
     * opens VoiceLongActivity with the "voice_tag" float's y and whether its x lies in the left
     * half, for example x 200 on a 1080-wide screen gives true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        switch (message) {
            case "finish_fw":
                finish();
                break;
            case "voice_log_open":
                VoiceLongActivity.start(this,FloatWindow.get("voice_tag").getY(),FloatWindow.get("voice_tag").getX() < DensityUtil.getScreenWidth() / 2);
                break;
            default:
                break;
        }
    }

    public class MJavascriptInterface {
        private Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public String openCheckVersion() {
            // Returns "DemoApp/" followed by the app's versionCode, a slash and its versionName.
            return "DemoApp/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }
        /**
         * The call blocks the page script until a result string arrives or the wait is
         * interrupted. It returns null when the host check fails or the wait is interrupted.
         * Otherwise it returns JSON or a raw server response.
         */
        @JavascriptInterface
        public String getUserInfos(String openAppId, String openUserId, int verifyLogin, int authLevel, int autoJump) {
            // only pages of the site this screen was opened on get the user's infos, not the sites its links lead to
            String ownHost = PersonPre.getProtocolAndHostFromUrl(String.valueOf(homeUrl));
            // String.valueOf turns a null URL into "null" instead of throwing. An empty value
            // derived from homeUrl, or any mismatch with currentUrl's value, makes the page get
            // null.
            if (ownHost.isEmpty() || !ownHost.equals(PersonPre.getProtocolAndHostFromUrl(String.valueOf(currentUrl)))) {
                return null;
            }
            // The HTTP request and any activity launch must start on the UI thread, so only the
            // call is posted. This bridge thread stays behind to wait.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkService2(openAppId, openUserId, verifyLogin, authLevel, autoJump);
                }
            });
            // The shared handler is replaced for every call. setResult from checkService2,
            // fetchServiceUserInfos or onActivityResult supplies the string that getResult
            // returns. An InterruptedException leaves s null.
            waitingHandler = new WaitingHandler();
            String s = null;
            try {
                s = waitingHandler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Public and shared by every result path. Each path must call setResult exactly once, or the
     * JavaScript caller keeps waiting.
     */
    public WaitingHandler waitingHandler;
    /**
     * Results go back through waitingHandler as JSON: code 202 on errors, with the throwable's or
     * exception's message. A failed server result is passed on as its raw string. On success,
     * further work may start a login, a user-info fetch or JumpActivity.
     */
    private void checkService2(String openAppId, String openUserId, int verifyLogin, int authLevel, int autoJump) {
        UserHttpHelper.getInstace(this).checkService(openAppId, openUserId, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class,this) {
            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                BaseResponse checkResponse = new BaseResponse();
                checkResponse.setCode(202);
                checkResponse.setMsg(throwable.getMessage());
                waitingHandler.setResult(gson.toJson(checkResponse));
            }

            @Override
            public void onStarted() {
                // Turns the progress flag off before super.onStarted, so the base start handling
                // already sees it off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object rawResult, ServiceCheckResponse response) {
                waitingHandler.setResult((String) rawResult);
            }

            @Override
            public void onResultSuccess(Object rawResult, ServiceCheckResponse response) {
                // Round-trips the untyped data object through JSON to get a typed ServiceCheckDto.
                // A parse failure falls to the catch and returns code 202.
                String s = gson.toJson(response.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(s, ServiceCheckDto.class);
                    // Example: if the page asks for level 3 and the service allows authPhone 1,
                    // the stored level becomes 1.
                    FunctionLowWebActivity.this.authLevel = Math.min(authLevel,serviceCheckDto.getAuthPhone());
                    if (verifyLogin == 1 && serviceCheckDto.getAuthMode() == 1){
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            fetchServiceUserInfos(PersonPre.getUserID(),PersonPre.getUserToken(), FunctionLowWebActivity.this.authLevel);
                        } else {
                            // Login is needed but no user is stored. With autoJump 0, the login
                            // screen opens and request 1036 continues the flow. Any other value
                            // returns code 202 at once.
                            if (autoJump == 0){
                                FunctionLowWebActivity.this.startActivityResult(JumpLoginActivity.class, 1036);
                            }else {
                                BaseResponse checkResponse = new BaseResponse();
                                checkResponse.setCode(202);
                                checkResponse.setMsg("用户未登录");
                                waitingHandler.setResult(gson.toJson(checkResponse));
                            }
                        }
                    }else {
                        // Here authLevel is the callback's captured parameter, which is the page's
                        // requested level, not the clamped field.
                        JumpActivity.launch(FunctionLowWebActivity.this,true, openAppId,openUserId,verifyLogin, authLevel,autoJump);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    BaseResponse checkResponse = new BaseResponse();
                    checkResponse.setCode(202);
                    checkResponse.setMsg(e.getMessage());
                    waitingHandler.setResult(gson.toJson(checkResponse));
                }
            }
        });
    }


    /**
     * Error, failure and result-error callbacks each hand a string to waitingHandler. onError
     * builds a 202 JSON without calling super.
     */
    private void fetchServiceUserInfos(String userId, String userToken, int authLevel) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(userId, userToken, authLevel, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class,this) {
            @Override
            public void onError(Throwable throwable, boolean b) {
                BaseResponse checkResponse = new BaseResponse();
                checkResponse.setCode(202);
                checkResponse.setMsg(throwable.getMessage());
                waitingHandler.setResult(gson.toJson(checkResponse));
            }

            @Override
            public void onResultFail(Object rawResult, ServiceCheckResponse response) {
                waitingHandler.setResult((String) rawResult);
            }

            @Override
            public void onResultError(String obj) {
                waitingHandler.setResult(obj);
            }

            @Override
            public void onResultSuccess(Object rawResult, ServiceCheckResponse response) {

            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }



    /**
     * Three request codes are handled. 102 and 1036 finish a pending getUserInfos wait. 188
     * answers the WebView file chooser. A null data intent yields code 203 for 102 and 1036, or a
     * null file list for 188.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == 102){
            if (data != null) {
                String result = data.getStringExtra("login_result");
                waitingHandler.setResult(result);
            }else {
                BaseResponse checkResponse = new BaseResponse();
                checkResponse.setCode(203);
                checkResponse.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(checkResponse));
            }
        }
        if (requestCode == 1036){
            if (data != null) {
                String userId = data.getStringExtra("BIBLE_VIPlogin_user_id");
                String userToken = data.getStringExtra("BIBLE_VIPlogin_user_token");
                // The login screen returns the new user id and token as extras. These go straight
                // into the info fetch, using the authLevel stored by checkService2.
                fetchServiceUserInfos(userId,userToken, authLevel);
            }else {
                BaseResponse checkResponse = new BaseResponse();
                checkResponse.setCode(203);
                checkResponse.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(checkResponse));
            }
        }
        // fileCallback is answered and then cleared, so the next onShowFileChooser does not cancel
        // a request that has already been answered.
        if (requestCode == 188) {
            if (data != null) {
                Uri result = data.getData();
                Intent intent = new Intent();
                intent.setData(result);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileCallback.onReceiveValue(new Uri[]{result});
                    fileCallback = null;
                }
            } else {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /**
     * Builds a new popup on every call and wires its items to the current webView, homeUrl and
     * recommendDto.
     */
    private void initMorePopup() {
        morePopup = new PopupWindows(FunctionLowWebActivity.this);
        View view = morePopup.initPopupWindow(R.layout.pop_web_more);
        // Overlay permission is checked with Settings.canDrawOverlays, which exists only from API
        // 23 (M), so the run-in-background item is hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            view.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        }
        view.findViewById(R.id.run_in_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                // There are three cases. A different dto is already parked: after confirmation,
                // the existing float gets this icon and ZBCache takes this dto. The same dto is
                // parked: the task just moves back. Nothing is parked: a new float is built, after
                // a permission notice if overlays are not yet allowed.
                if(ZBCache.getRecommendDto() != null){
                    if (ZBCache.getRecommendDto().getId() != recommendDto.getId()){
                        DialogHelper.showEasyDialog(FunctionLowWebActivity.this, "当前已经有应用在后台运行,是否将其替换?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ImageView image =  FloatWindow.get().getView().findViewById(R.id.float_icon);
                                GlideHelper.showCircleImg(recommendDto.getIcon(), image);
                                ZBCache.setRecommendDto(recommendDto);
                                ZBCache.setNowWebType(1);
                                // This activity's own Event switch has no "finish_fwo" case, so it
                                // ignores the post.
                                EventBus.getDefault().post(new MessageEvent("finish_fwo"));
                                moveTaskToBack(true);
                            }
                        });
                    }else {
                        moveTaskToBack(true);
                    }
                }else {
                    View view = LayoutInflater.from(ZBCache.getContext()).inflate(R.layout.float_button, null);
                    ImageView image =  view.findViewById(R.id.float_icon);
                    GlideHelper.showCircleImg(recommendDto.getIcon(), image);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!Settings.canDrawOverlays(FunctionLowWebActivity.this)){
                            DialogHelper.showConfirmDialog(FunctionLowWebActivity.this, "独立运行显示需要你允许DemoApp显示悬浮窗(显示在顶部)权限,请确定后找到显示悬浮窗(或显示在顶部)并允许", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The float is 54dp square and starts at the right edge, 100dp
                                    // above the bottom. Example: a 1080x1920 screen at density 3
                                    // gives x = 1080 - 162 = 918 and y = 1920 - 300 = 1620.
                                    FloatWindow.with(getApplicationContext())
                                            .setView(view)
                                            .setWidth(DensityUtil.dip2px(54))               //设置悬浮控件宽高
                                            .setHeight(DensityUtil.dip2px(54))
                                            .setDesktopShow(true)                        //桌面显示
                                            .setFilter(false, FunctionOtherWebActivity.class,FunctionLowWebActivity.class)
                                            .setX(DensityUtil.getScreenWidth() - DensityUtil.dip2px(54))                   //设置控件初始位置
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
                                    // ZBCache is set only after the float is built, so web type 1
                                    // is recorded once the floating button exists.
                                    ZBCache.setRecommendDto(recommendDto);
                                    ZBCache.setNowWebType(1);
                                    moveTaskToBack(true);
                                }
                            });
                        }else {
                            FloatWindow.with(getApplicationContext())
                                    .setView(view)
                                    .setWidth(DensityUtil.dip2px(54))               //设置悬浮控件宽高
                                    .setHeight(DensityUtil.dip2px(54))
                                    .setDesktopShow(true)                        //桌面显示
                                    .setFilter(false, FunctionOtherWebActivity.class,FunctionLowWebActivity.class)
                                    .setX(DensityUtil.getScreenWidth()-DensityUtil.dip2px(54))                   //设置控件初始位置
                                    .setY(DensityUtil.getScreenHeight()- DensityUtil.dip2px(100))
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

                    }
                }
            }
        });
        // When the WebView was missing at start, refresh looks it up again and, if found, runs the
        // same setup as initWidget before loading currentUrl. If it is still missing, a tip shows
        // and the popup closes. Otherwise it is a plain reload.
        view.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!webReady){
                    if (FunctionLowWebActivity.this.webView == null){
                        try {
                            webView = FunctionLowWebActivity.this.findViewById(R.id.web_show);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (webView == null){
                            showTipsText("网页控件加载失败，请刷新");
                            morePopup.dismiss();
                            return;
                        }
                    }
                    initWebSettings();
                    initWebClients();
                    initMorePopup();
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", currentUrl);
                    // The saved-URL restore lives only in initWidget, so this late first load uses
                    // the dto's link.
                    webView.loadUrl(currentUrl, extraHeaders);
                    webReady = true;
                }else {
                    webView.reload();
                }
                morePopup.dismiss();
            }
        });
        // Copies the WebView's own current URL, not the currentUrl field. A failure is caught and
        // leaves the popup closing normally.
        view.findViewById(R.id.copy_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //noinspection deprecation
                    ClipboardManager cmb= (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(webView.getUrl());
                    showTipsId(R.string.copy_success);
                }catch (Exception e){
                    e.printStackTrace();
                }
                morePopup.dismiss();
            }
        });
        view.findViewById(R.id.open_in_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openInBrowser(webView.getUrl());
                }catch (Exception e){
                    e.printStackTrace();
                }

                morePopup.dismiss();
            }
        });
        // Loads the dto's link unless the exact URL string is already showing. A trailing slash or
        // query makes the strings differ, so the page reloads.
        view.findViewById(R.id.web_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(homeUrl)){
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", homeUrl);
                    webView.loadUrl(homeUrl, extraHeaders);
                }
                morePopup.dismiss();
            }
        });
    }


    /**
     * Returns early without a WebView. Otherwise it turns on scripts, popups, DOM and database
     * storage, and zoom without on-screen controls. It allows file access but blocks file URLs
     * from reaching other files or origins, extends the user agent, and attaches the bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebSettings() {
        if (webView == null){
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);//用户是否可用缩放控制器
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setLoadWithOverviewMode(true);//加载网页时，将网页缩放到适合屏幕的大小
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        settings.setDatabaseEnabled(true);// 开启 database storage API 功能

        String webUserAgent = settings.getUserAgentString();

        // Pages can detect the app by the appended marker and version code, and detect dark mode
        // by the trailing " zny.nightmode".
        settings.setUserAgentString(webUserAgent + "demoapp.example version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : ""));
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        // Every page loaded in this WebView sees the bridge object. getUserInfos applies its own
        // host check.
        webView.addJavascriptInterface(new MJavascriptInterface(this),"InHimBibleOpenService");

    }

    /**
     * Holds the WebView's pending file request from onShowFileChooser until request 188 returns.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Returns early without a WebView. Otherwise it installs navigation, chrome and download
     * handlers, which all work on the shared fields.
     */
    private void initWebClients() {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start refreshes currentUrl, which the bridge's host check reads. It
                // also hides the error view left by an earlier failure.
                currentUrl = url;
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The finished URL is saved under the dto id, and initWidget restores it on the
                // next open if the host still matches.
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // isForMainFrame needs API 21. Only main-frame failures swap in the error view, so
                // a broken image or script leaves the page shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        errorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(logTag, "shouldOverrideUrlLoading: " + url);
                PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()), url);
                Log.e(logTag, "shouldOverrideUrlLoading: " + url);

                if (url.startsWith("newtab:")) {
                    String finalUrl = url.replace("newtab:", "");
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", finalUrl);
                    webView.loadUrl(finalUrl,extraHeaders);
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webView.loadUrl(url,extraHeaders);
                }
                // Returning true stops the WebView's own load, so the loadUrl above is the only
                // one.
                return true;
            }
        });


        //必须要设置一个webChromClient 网页才可能显示进度变化
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView wv, int newProgress) {
                // The bar hides at 100 and reappears with the next value below 100, when a new
                // load starts.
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
            public void onReceivedTitle(WebView wv, String t) {
                super.onReceivedTitle(wv, t);
                // An empty page title falls back to the use_help string.
                if (!TextUtils.isEmpty(t)) {
                    titleView.setText(t);
                } else {
                    titleView.setText(getString(R.string.use_help));
                }
            }

            // Fullscreen video rotates the screen, hides the page and shows the player view in
            // videoContainer. onHideCustomView reverses each step and empties the container.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                toggleOrientation();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                toggleOrientation();
                webView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }

            // An unanswered earlier request gets null first, so it is closed before the new one
            // replaces it. Returning true tells the WebView this class handles the chooser, and
            // the result arrives as request 188.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileCallback = callback;
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 188);
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener(){

            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Confirm sends the download URL to another app, cancel only dismisses, and the
                // third button returns to homeUrl unless that exact URL is already shown.
                DialogHelper.showMoreDialog(FunctionLowWebActivity.this, getString(R.string.has_down_task), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.back_to_homepage), new DialogInterface.OnClickListener() {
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
                        if(TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(homeUrl)){
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", homeUrl);
                            webView.loadUrl(homeUrl,extraHeaders);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Runs when the system hands orientation changes to the activity instead of recreating it.
     * Landscape forces fullscreen, and portrait restores the status bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //切换为横屏时
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //切换为竖屏时
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Same history handling as the back arrow, but when there is no history it clears the parked
     * state and defers to the system back action.
     */
    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            WebBackForwardList backForwardList = this.webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getSize() != 0) {
                WebHistoryItem url = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
                if (url != null) {
                    String url1 = url.getUrl();
                    PersonPre.saveSaveInUrl(String.valueOf(recommendDto.getId()),url1);
                }
            }
            this.webView.goBack();
        } else {
            if (ZBCache.getNowWebType() == 1){
                FloatWindow.destroy();
                ZBCache.setNowWebType(0);
                ZBCache.setRecommendDto(null);
            }
            super.onBackPressed();
        }
    }

    /**
     * toString gives a per-instance tag, so log lines from separate screens can be told apart.
     */
    private final String logTag = toString();
    @Override
    public void onPause() {
        Log.e(logTag, "onPause: 1");
        super.onPause();
    }

    /**
     * Tears down the WebView: removes child views, clears disk and memory cache, clears history,
     * then destroys it. Errors are caught, and the field is nulled either way. EventBus is always
     * unregistered, matching the registration made before the dto check.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
            webView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
