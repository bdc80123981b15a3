package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.start.JumpActivity;
import com.calmenia.biblevip.start.JumpLoginActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.WaitingHandler;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation and the views from the ViewInject fields, both
 * bound by xUtils.
 */
@ContentView(R.layout.activity_public_web)
@SuppressLint("NonConstantResourceId")
public class PublicWebActivity extends BaseBibleActivity {
    @ViewInject(R.id.web_show)
    public WebView webView;
    @ViewInject(R.id.top_title)
    public TextView titleView;
    @ViewInject(R.id.web_progress)
    public ProgressBar progressBar;
    @ViewInject(R.id.error_show)
    public LinearLayout errorLayout;
    @ViewInject(R.id.video_container)
    public FrameLayout videoContainer;
    @ViewInject(R.id.web_under)
    public LinearLayout underLayout;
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
     * Intent extra keys shared by the start helpers and initWidget; a caller building its own
     * Intent must use these same keys.
     */
    public static String hasDownExtra = "extraHasDown";
    public static String needOverExtra = "extraNeedOver";
    public static String modeExtra = "extraMode";
    public static String websiteExtra = "extraWebSite";
    /**
     * When false, onPageFinished rewrites target=_blank links so they stay in this WebView.
     */
    public boolean hasDown = false;
    /**
     * Only 1 has meaning: it shows the bottom help bar and makes the help button open feedback
     * category 8; -1 is the default when the extra is missing.
     */
    public int mode = -1;
    /**
     * When true, back closes the screen at once instead of walking the WebView history.
     */
    public boolean needOver = false;
    /**
     * The start URL: loaded first, loaded again by the popup's home item, and the origin that
     * getUserInfos compares against.
     */
    public String websiteUrl;
    /**
     * Pending file-chooser answer for the page; onActivityResult answers and clears it for request
     * code 188, and a new chooser answers it with null before replacing it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String logTag = this.toString();
    public String bibleId;
    /**
     * Replaced by each getUserInfos call; the HTTP callbacks and onActivityResult push their JSON
     * into whatever instance this field holds at that moment.
     */
    public WaitingHandler waitingHandler;
    public BibleReadDao readDao;
    public Gson gson;
    public PublicWebTools pubUseHelper;
    public PopupWindows morePopup;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread in
     * getUserInfos, hence volatile.
     */
    public volatile String currentUrl;
    /**
     * Phone-auth level settled in checkService5 as the smaller of the page's request and the
     * server's value, kept so the login result with request code 1036 can reuse it.
     */
    public int authPhone;

    /**
     * 打开网页，hasDown 为 true 时不改写 target=_blank 的链接
     *
     * @param url
     * @param hasDown
     */
    public static void startWithHasDown(Context context, String url, boolean hasDown) {
        // mode stays at -1 and needOver at false in the new screen.
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(PublicWebActivity.websiteExtra, url);
        intent.putExtra(PublicWebActivity.hasDownExtra, hasDown);
        context.startActivity(intent);
    }

    /**
     * 打开网页，needOver 为 true 时返回直接关闭页面
     *
     * @param context
     * @param url
     * @param needOver
     * @param hasDown
     */
    public static void startWithNeedOver(Context context, String url, boolean needOver, boolean hasDown) {
        // mode is not sent, so it stays -1 and the bottom help bar is hidden.
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(PublicWebActivity.websiteExtra, url);
        intent.putExtra(PublicWebActivity.needOverExtra, needOver);
        intent.putExtra(PublicWebActivity.hasDownExtra, hasDown);
        context.startActivity(intent);
    }

    /**
     * 打开网页，mode=1 时显示底部帮助栏
     *
     * @param context
     * @param url
     * @param mode
     */
    public static void startWithMode(Context context, String url, int mode) {
        // hasDown and needOver are not sent, so both default to false and target=_blank links are
        // rewritten.
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra(PublicWebActivity.websiteExtra, url);
        intent.putExtra(PublicWebActivity.modeExtra, mode);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // Gson, the dao and PublicWebTools are created before the WebView clients that use them
        // are installed.
        gson = new Gson();
        readDao = new BibleReadDao();
        pubUseHelper = new PublicWebTools(this);
        websiteUrl = getIntent().getStringExtra(websiteExtra);
        hasDown = getIntent().getBooleanExtra(hasDownExtra, false);
        needOver = getIntent().getBooleanExtra(needOverExtra, false);
        mode = getIntent().getIntExtra(modeExtra, -1);
        if (mode == 1) {
            underLayout.setVisibility(View.VISIBLE);
        } else {
            underLayout.setVisibility(View.GONE);
        }
        // The dark theme swaps the toolbar icons, backgrounds and title color; the light theme
        // keeps the layout's resources.
        if(PersonPre.getDark()){
            closeButton.setImageResource(R.drawable.web_close_dark);
            moreButton.setImageResource(R.drawable.web_more_dark);
            backButton.setImageResource(R.drawable.public_dark);
            allBackLayout.setBackgroundResource(R.drawable.common_bg_dark);
            titleView.setTextColor(ContextCompat.getColor(this,R.color.main_text_dark));
            moreContainer.setBackgroundResource(R.drawable.web_container_dark);
        }
        // Settings, including the JavaScript interface, go in before any load so the first page
        // already sees them.
        initWebSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load; the script sets each link's href to its own resolved
                // value and its target to _self, so a click navigates this WebView instead of
                // asking for a new window.
                if (!hasDown) {
                    // 将 target=_blank 的链接改为在当前页打开
                    view.loadUrl(
                            "javascript: " +
                                    "var allLinks = document.getElementsByTagName('a'); " +
                                    "if (allLinks) {" +
                                    "var i;" +
                                    "for (i=0; i<allLinks.length; i++) {" +
                                    "var link = allLinks[i];" +
                                    "var target = link.getAttribute('target'); " +
                                    "if (target && target == '_blank') {" +
                                    "link.href = link.href;" +
                                    "link.setAttribute('target','_self');" +
                                    "}" +
                                    "}" +
                                    "}");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recording the URL here lets shouldOverrideUrlLoading spot a navigation to the
                // page already loading and lets getUserInfos check the page's origin.
                currentUrl = url;
                // Hiding the error layout on every start means a reload after a failure shows the
                // WebView again once loading begins.
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            // 加载错误 回调
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError er) {
                super.onReceivedError(view, request, er);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a failure of the main document swaps in the error layout; failed
                    // images, scripts or frames leave the page shown.
                    if (request.isForMainFrame()) {
                        if (errorLayout != null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                DialogHelper.showEasyDialog(PublicWebActivity.this, "SSL错误，是否继续", "继续", getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Any URL containing ".apk" anywhere, even in its query, goes to the download
                // prompt and is not loaded here.
                if (url.contains(".apk")) {
                    confirmDownload(url);
                    return true;
                }
                if (url.startsWith("bible://v2/openBible")) {
                    // The bs query value holds a JSON array of book scopes; an unparsable or empty
                    // list consumes the link with nothing shown.
                    String jsonStr = (String) UrlParse.getUrlParams(url).get("bs");
                    List<WebJsonEntity> bookScopes = Tools.getJson2ArrayList(jsonStr, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (bookScopes == null || bookScopes.isEmpty()) {
                        return true;
                    }
                    pubUseHelper.doOpenBibleV2(bookScopes);
                    return true;
                } else if (url.contains("bible://openBible")) {
                    final Map<String, String> params = UrlParse.getUrlParams(url);
                    // Starts from the reading bible and switches to the t parameter only when
                    // readDao.initDbNo reports that bible's database is present.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t")) {
                        boolean hasDb = readDao.initDbNo(params.get("t"));
                        if (hasDb) {
                            bibleId = params.get("t");
                        }
                    }
                    // Needs book b and chapter c, while verse v is optional; without both, the
                    // link is still consumed but nothing opens.
                    if (params.containsKey("b") && params.containsKey("c")) {
                        //无经文内容时，不展示，不跳转
                        if (findVerses(bibleId, params.get("b"), params.get("c"), params.get("v")).isEmpty()) {
                            return true;
                        }
                        String title;
                        // Example: b=43, c=3, v=16 gives "<book name> 3:16"; without v the same
                        // link gives "<book name> 3".
                        if (params.containsKey("v")) {
                            title = String.format("%s %s:%s", readDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
                        } else {
                            title = String.format("%s %s", readDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        }
                        final List<VersesDto> verseData = findVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        List<String> verseTextList = new ArrayList<>();
                        List<String> copyLocalId = new ArrayList<>();
                        List<Integer> verseId = new ArrayList<>();
                        for (VersesDto dto : verseData) {
                            verseTextList.add(String.format("%s\t\t%s", String.valueOf(dto.getId()), formatVerseText(bibleId, dto.getContent())));
                            copyLocalId.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                            verseId.add(dto.getId());
                        }
                        // The dialog reports back through two callbacks: copying the selected
                        // verses and opening the whole chapter.
                        Alert_Dialog_WebBible dialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> data) {
                                ClipboardManager mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Keys take the form 'verse_<book>_<chapter>_<id>' with the quotes
                                // included, for example book 43, chapter 3, verse 16 gives
                                // 'verse_43_3_16'.
                                List<String> copyLocalId = new ArrayList<>();
                                List<Integer> verseId = new ArrayList<>();
                                for (VersesDto dto : data) {
                                    copyLocalId.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                                    verseId.add(dto.getId());
                                }
                                List data2 = readDao.getAllData(bibleId, copyLocalId);
                                // Both the fetched rows and the verse numbers are sorted before
                                // rendering, whatever order the dialog handed them in.
                                Collections.sort(data2);
                                Collections.sort(verseId);
                                // A saved copy template that fails to parse leaves copyTemplate
                                // null, and that null is passed to renderByMore as is.
                                ScriptureCopyTemplate copyTemplate = null;
                                try {
                                    copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mClipboard.setText(ScriptureCopyUtil.renderByMore(data2, verseId,
                                        readDao.getBibleAllName(bibleId), readDao.getBibleName(bibleId), copyTemplate));
                                showTipsId(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                // Opens the full chapter of book b and chapter c, whatever verse
                                // filter the link had.
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        });
                        dialog.setV1Data(title, findVerses(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        dialog.show();
                    }
                    return true;
                }
                // A navigation to the URL that is already current is loaded by hand with a Referer
                // header of that same URL; a newtab: prefix is stripped first, so "newtab:" + X
                // loads X with Referer X.
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(url)) {
                    if (url.startsWith("newtab:")) {
                        String realUrl = url.replace("newtab:", "");
                        Map<String, String> newMap = new HashMap<>();
                        newMap.put("Referer", realUrl);
                        webView.loadUrl(realUrl, newMap);
                    } else {
                        Map<String, String> newMap = new HashMap<>();
                        newMap.put("Referer", url);
                        webView.loadUrl(url, newMap);
                    }
                    return true;
                }
                // Every other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                // Entering and leaving full-screen video each flip the requested orientation, so a
                // video started in portrait plays in landscape and closing it returns to portrait.
                toggleOrientation();
                webView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                // Emptying the container means the next full-screen video starts with only its own
                // view inside.
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value makes it visible again, so a new page
                // after a finished one shows progress again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A blank or null title falls back to the use_help string.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);//设置title
                } else {
                    titleView.setText(getString(R.string.use_help));//设置title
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
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser still waiting gets null first, so the page's earlier request is
                // answered before it is replaced.
                if (PublicWebActivity.this.filePathCallback != null) {
                    PublicWebActivity.this.filePathCallback.onReceiveValue(null);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PublicWebActivity.this.filePathCallback = filePathCallback;
                    Log.e(logTag, "onShowFileChooser: " + fileChooserParams.createIntent());
                    Intent intent = fileChooserParams.createIntent();
                    // Request code 188 routes the picked file back through onActivityResult.
                    startActivityForResult(intent, 188);// 188 为文件选择的请求码
                }
                // Returns true on every version, including those below Lollipop where no chooser
                // opens and the callback is not stored.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads of any type take the same confirm-then-browser path as .apk links.
                confirmDownload(url);
            }
        });
        initMorePopup();
        // Set before loading so the first page already counts as current for the origin check in
        // getUserInfos.
        currentUrl = websiteUrl;
        webView.loadUrl(websiteUrl);
    }

    @Event(value = {R.id.activity_back, R.id.all_help, R.id.give_copyright, R.id.reload_error, R.id.web_close, R.id.all_help, R.id.web_more})
    private void onClick(View v) {
        // Taps that the guard treats as a double click are dropped, so one quick double tap cannot
        // open two screens.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_back:
                // Mirrors onBackPressed: needOver closes at once, otherwise the WebView history is
                // walked back first.
                if (needOver) {
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.web_close:
                finish();
                break;
            case R.id.reload_error:
                webView.reload();
                break;
            case R.id.all_help:
                // Mode 1 opens feedback with category 8; any other mode opens the help page in a
                // new instance of this screen with link rewriting on.
                if (mode == 1) {
                    FeedbackActivity.startWithChoose(this, 8);
                } else {
                    startWithHasDown(this, AppConstants.appBaseHost + "/biblehelp/all.html", false);
                }
                break;
            case R.id.give_copyright:
                FeedbackActivity.startWithChoose(this, 9);
                break;
            case R.id.web_more:
                morePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Asks the server about the service named by openId and token; the error, failure,
     * not-logged-in and exception outcomes write to waitingHandler here, while the user-info
     * request, the login screen and the JumpActivity hand-off continue elsewhere.
     */
    public final void checkService5(String openId, String token, int authMode, int authPhoneLevel, int isLogin) {
        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                // Network errors become a BaseResponse JSON with code 202 and the exception
                // message, so the page receives JSON on this path too.
                BaseResponse re = new BaseResponse();
                re.setCode(202);
                re.setMsg(throwable.getMessage());
                waitingHandler.setResult(gson.toJson(re));
            }

            @Override
            public void onStarted() {
                // Turns off the base callback's progress display before super runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object orgRes, ServiceCheckResponse checkResponse) {
                // On failure the raw server response is passed through unchanged.
                waitingHandler.setResult((String) orgRes);
            }

            @Override
            public void onResultSuccess(Object orgRes, ServiceCheckResponse checkResponse) {
                // The generic data object is written back to JSON and read again as
                // ServiceCheckDto to get typed fields.
                String dataStr = gson.toJson(checkResponse.getData());
                try {
                    ServiceCheckDto serviceDto = gson.fromJson(dataStr, ServiceCheckDto.class);
                    // Example: the page asks for level 2 and the server allows 1, so 1 is used and
                    // kept for a later login.
                    authPhone = Math.min(authPhoneLevel, serviceDto.getAuthPhone());
                    // User info is requested only when both the page and the server use auth mode
                    // 1; otherwise JumpActivity takes over with the original arguments.
                    if (authMode == 1 && serviceDto.getAuthMode() == 1) {
                        //已登录则请求用户信息，未登录且 isLogin 为 0 时调起登录
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            fetchUserInfos(PersonPre.getUserID(), PersonPre.getUserToken(), authPhone);
                        } else if (isLogin == 0) {
                            startActivityResult(JumpLoginActivity.class, 1036);
                        } else {
                            BaseResponse res = new BaseResponse();
                            res.setCode(202);
                            res.setMsg("用户未登录");
                            waitingHandler.setResult(gson.toJson(res));
                        }
                    } else {
                        JumpActivity.launch(PublicWebActivity.this, true, openId, token, authMode, authPhoneLevel, isLogin);
                    }
                } catch (Exception e) {
                    // Any parse or access failure becomes a code 202 JSON carrying the exception
                    // message.
                    e.printStackTrace();
                    BaseResponse res = new BaseResponse();
                    res.setCode(202);
                    res.setMsg(e.getMessage());
                    waitingHandler.setResult(gson.toJson(res));
                }
            }
        });

    }

    /**
     * Of the callbacks overridden here, only onResultError hands anything to waitingHandler,
     * namely its raw string.
     */
    public final void fetchUserInfos(String openId, String token, int authPhone) {
        UserHttpHelper.getInstace(this).openServiceUserInfos(openId, token, authPhone, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onResultFail(Object orgRes, ServiceCheckResponse checkResponse) {
            }

            @Override
            public void onResultSuccess(Object orgRes, ServiceCheckResponse checkResponse) {

            }

            @Override
            public void onResultError(String orgRes) {
                waitingHandler.setResult(orgRes);
            }
        });
    }

    public final void confirmDownload(String url) {
        // Nothing downloads inside the app; confirming hands the URL to openInBrowser.
        DialogHelper.showEasyDialog(this, "有下载任务，确定下载吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInBrowser(url);
            }
        });
    }

    public final void openInBrowser(String url) {
        // ACTION_VIEW with the BROWSABLE category lets a browser or another app that handles the
        // URL take it; startActivity throws when no app can.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void toggleOrientation() {
        // Configuration and ActivityInfo both use 1 for portrait, so this check matches a portrait
        // configuration; any other value, such as landscape or undefined, switches to portrait.
        int mScreenOrientation = getResources().getConfiguration().orientation;
        if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 当前竖屏，切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            // 切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");

        }
    }

    public final String formatVerseText(String bib, String text) {
        // Bibles for which readDao.isNc is true hold content that must go through
        // AESCBC128Util.decode before the changeGodText pass; others get only that pass.
        if (readDao.isNc(bib)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 carries a login_result string from the returned Intent; no data means the user
        // backed out and the page gets code 203.
        if (requestCode == 102) {
            if (data != null) {
                waitingHandler.setResult(data.getStringExtra("login_result"));
            } else {
                BaseResponse res = new BaseResponse();
                res.setCode(203);
                res.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(res));
            }
        }
        // Code 1036 is the login started by checkService5; on return, user info is fetched with
        // the returned id and token and the authPhone saved there.
        if (requestCode == 1036) {
            if (data != null) {
                fetchUserInfos(data.getStringExtra("BIBLE_VIPlogin_user_id"), data.getStringExtra("BIBLE_VIPlogin_user_token"), authPhone);
            } else {
                BaseResponse res = new BaseResponse();
                res.setCode(203);
                res.setMsg("用户已取消");
                waitingHandler.setResult(gson.toJson(res));
            }
        }
        if (requestCode == 188) {
            // The picked file goes back as a one-element array; no data, as after a cancel,
            // answers null, and either way the callback is cleared so the next chooser starts
            // fresh.
            if (data != null) {
                Uri result;
                result = data.getData();//这里是如果回调回来的是一个uri的话
                Intent intent = new Intent();
                intent.setData(result);
                if (Build.VERSION.SDK_INT >= 21) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                    filePathCallback = null;
                }
            } else {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (needOver) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape, entered for full-screen video, hides the status bar; portrait brings it back.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // clearCache(true) also removes disk cache files; the try keeps an exception from clearing
        // or destroying from skipping super.onDestroy, and nulling the field marks the WebView as
        // gone.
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
        super.onDestroy();
    }

    /**
     * The run_in_back item is hidden; each of the other four items acts and then dismisses the
     * popup.
     */
    public final void initMorePopup() {
        morePopup = new PopupWindows(this);
        View moreView = morePopup.initPopupWindow(R.layout.pop_web_more);
        moreView.findViewById(R.id.run_in_back).setVisibility(View.GONE);
        moreView.findViewById(R.id.web_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads websiteUrl again rather than the page now shown.
                webView.loadUrl(websiteUrl);
                morePopup.dismiss();
            }
        });
        moreView.findViewById(R.id.refresh_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                morePopup.dismiss();
            }
        });
        moreView.findViewById(R.id.copy_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies webView.getUrl, the page now shown, which can differ from websiteUrl
                    // after navigation.
                    mClipboard.setText(webView.getUrl());
                    showTipsId(R.string.copy_success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                morePopup.dismiss();
            }
        });
        moreView.findViewById(R.id.open_in_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions, for example when no app can open the URL, are caught so the
                    // popup still closes.
                    openInBrowser(webView.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                morePopup.dismiss();
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 是否允许JS可以直接开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否可访问本地文件
        webSettings.setAllowFileAccess(true);

        // File access stays on, but scripts in file: pages may not read other file: URLs or other
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 设置是否给予zoom
        webSettings.setSupportZoom(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 启用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置DOM storage API 是否开启
        webSettings.setDomStorageEnabled(true);
        // 启用定位
        webSettings.setGeolocationEnabled(true);
        // 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        // 混合内容使用兼容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content, as the platform
            // decides.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends the app version code and, in dark mode, a night-mode marker, so pages can tell
        // this app and its theme from a normal browser.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + "webapp.example version/" +
                getPackageInfo().versionCode+(PersonPre.getDark()?" zny.nightmode":""));
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        //设置js接口
        webView.addJavascriptInterface(new MJavascriptInterface(this), "InHimBibleOpenService");
    }


    /**
     * Returns an empty list unless book and chapter are digits only; with no verse spec an empty
     * book or chapter passes isDigitsOnly but makes parseInt throw, which also gives an empty
     * list. Without a verse the whole chapter is read; with one, resetVerseText decides the
     * verses, and an empty result from it skips the lookup.
     */
    public final List<VersesDto> findVerses(String bibleId, String book, String chapter, String verseStr) {
        //无经文内容时，不展示，不跳转
        if (TextUtils.isDigitsOnly(book) && TextUtils.isDigitsOnly(chapter)) {
            List<VersesDto> verseData;
            if (TextUtils.isEmpty(verseStr)) {
                try {
                    verseData = readDao.getVerse(bibleId,
                            Integer.parseInt(book),
                            Integer.parseInt(chapter));
                } catch (NumberFormatException e) {
                    verseData = new ArrayList<>();
                }
            } else {
                if (!TextChangeUtils.resetVerseText(verseStr).isEmpty()) {
                    verseData = readDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verseStr));

                } else {
                    verseData = new ArrayList<>();
                }
            }
            return verseData;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Its methods run on the WebView's JavaScript thread, not the main thread, so UI and network
     * work is posted with runOnUiThread.
     */
    public class MJavascriptInterface {
        public Context context;

        public MJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getUserInfos(final String openId, final String token, final int authMode, final int authPhoneLevel, final int isLogin) {
            // only pages of the site this screen was opened on get the user's infos, not the sites its links lead to
            String ownHost = PersonPre.getProtocolAndHostFromUrl(String.valueOf(websiteUrl));
            // String.valueOf turns a null URL into the text "null" instead of throwing; an empty
            // origin for the start URL also returns null.
            if (ownHost.isEmpty() || !ownHost.equals(PersonPre.getProtocolAndHostFromUrl(String.valueOf(currentUrl)))) {
                return null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkService5(openId, token, authMode, authPhoneLevel, isLogin);
                }
            });
            // A fresh handler is assigned on this thread; the posted checkService5 path and
            // onActivityResult write their JSON into it, and getResult supplies what the page
            // receives, or null if the wait is interrupted.
            waitingHandler = new WaitingHandler();
            String results = null;
            try {
                results = waitingHandler.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return results;
        }

        @JavascriptInterface
        public String openCheckVersion() {
            // Format is InHimBible/<versionCode>/<versionName>, both read from the app's package
            // info.
            return "InHimBible/" + getPackageInfo().versionCode + "/" + getPackageInfo().versionName;
        }
    }

    /**
     * Shows one verse string per row; rows are reused through the ViewHolder kept in the view's
     * tag, so inflation happens only when there is no view to recycle.
     */
    public class DialogVerseAdapter extends BaseListAdapter<String> {

        public LayoutInflater inflater;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_verse_text, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.textView.setText(mDataList.get(i));
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView textView;

            public ViewHolder(View view) {
                // Binds textView on the row view through xUtils injection.
                x.view().inject(this, view);
            }
        }
    }
}
