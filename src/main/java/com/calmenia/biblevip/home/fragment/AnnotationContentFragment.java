/*
 * Shows one annotation source's notes for the host activity's current passage in a WebView, and
 * turns taps inside that page into app actions. initWidget reads the annotation id from the
 * arguments and loads its summary (style and script). It then configures the WebView and its
 * client, and loadAnnotations builds HTML from the database rows. After each page load the client
 * injects a script that reports image taps, audio play and the page's plain text back through the
 * MJavascriptInterface bridge. Link taps are intercepted: bible links open a verse dialog or a
 * multi-passage view, and any other URL opens in PublicWebActivity.
 */
package com.calmenia.biblevip.home.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_annotation_content)
public class AnnotationContentFragment extends BaseFragment{
    @ViewInject(R.id.annotation_content)
    public VivoWebview annotationWebView;//显示注释内容的WebView
    @ViewInject(R.id.tv_loading)
    public TextView loadingView;//加载中的提示视图

    /**
     * Host activity, cast in initWidget; every DAO, the current key and the UI-thread hops go
     * through it, so it must be set before any other method runs.
     */
    public AnnotationActivity activity;

    /**
     * Filled only by the injected script through onHtmlStr, so it stays empty until a page has
     * finished loading.
     */
    public String pageText = "";//页面文本内容
    public Gson gson;
    public AnnotationSumDto annotationSum;//注释总括
    public String annotationId = "";//当前注释ID

    public PublicWebTools webTools;

    /**
     * Accumulates the formatted annotation text built in loadAnnotations; stopAudio scans it for
     * audio file extensions.
     */
    public String annotationText = "";//注释文本内容
    public String bibleId;

    /**
     * 注释内容包含音频时停止播放
     */
    public void stopAudio(){
        // The page-side audioStop() function is called only when the text references an .mp3 or
        // .m3u8 file.
        if (annotationText.contains(".mp3")||annotationText.contains(".m3u8")){
            annotationWebView.loadUrl("javascript:audioStop()");
        }
    }

    /**
     * 初始化WebView设置
     * 注册JavaScript接口以处理页面交互
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        // 完整WebView配置
        WebSettings webSettings = annotationWebView.getSettings();
        // JavaScript is needed for the script run by injectScript and for the bridge registered
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true); // initSupportZoom,开启缩放
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        webSettings.setSupportMultipleWindows(true); // 多窗口
        webSettings.setLoadsImagesAutomatically(true); // 加载图片
        webSettings.setLoadWithOverviewMode(true); // 自适应屏幕
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Lets embedded media start without a tap on the page.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // setOffscreenPreRaster exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }
        annotationWebView.setDrawingCacheEnabled(true);
        annotationWebView.setScrollbarFadingEnabled(true);
        // The name imageListener must match window.imageListener in injectScript; renaming either
        // side breaks image taps, play notifications and page-text capture.
        annotationWebView.addJavascriptInterface(new MJavascriptInterface(), "imageListener");

    }


    /**
     * JavaScript接口类，用于WebView和Java代码交互
     */
    public class MJavascriptInterface {
        /**
         * Bridge methods are called on a WebView background thread, not the UI thread, so
         * openImage and onPlay post their work through activity.runOnUiThread; img is the tapped
         * image's src.
         */
        @JavascriptInterface
        public void openImage(final String img) {
            // 在UI线程中打开图片
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PicShowActivity.launch(activity, img);
                }
            });
        }

        /**
         * Receives document.body.innerText from injectScript; it only writes a field, so it needs
         * no UI-thread hop.
         */
        @JavascriptInterface
        public void onHtmlStr(String html) {
            // 保存页面文本
            pageText = html;
        }

        /**
         * Fired by the play listener on the element with id audio; it pauses the host's own
         * playback when page audio starts.
         */
        @JavascriptInterface
        public void onPlay() {
            // 处理音频播放事件
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.pausePlayback();
                }
            });
        }
    }

    /**
     * Returns the last text reported by the page, or an empty string before the first report.
     */
    public String getPageText(){
        return pageText;
    }

    public AnnotationActivity getHostActivity() {
        return activity;
    }

    /**
     * 加载注释数据
     * 根据当前章节获取注释并展示
     */
    public void loadAnnotations() {
        List<AnnotationDto> annotationDtoList = new ArrayList<>();//所有注解数据
        // The key has the form book%chapter or book%chapter%verse; for example "43%3%16" gives
        // book 43, chapter 3, verseNum 16, while "43%3" leaves verseNum at -1, which means the
        // whole chapter.
        String key = activity.getCurrentKey();
        int book;
        int chapter;
        int verseNum = -1;
        String[] keyIds = key.split("%");
        if (keyIds.length >= 2 && TextUtils.isDigitsOnly(keyIds[0]) && TextUtils.isDigitsOnly(keyIds[1])) {
            book = Integer.parseInt(keyIds[0]);
            chapter = Integer.parseInt(keyIds[1]);
            // A third part that is not all digits is ignored, falling back to chapter mode instead
            // of failing.
            if (keyIds.length == 3 && !TextUtils.isEmpty(keyIds[2]) && TextUtils.isDigitsOnly(keyIds[2])) {
                verseNum = Integer.parseInt(keyIds[2]);
            }
        } else {
            // A missing or non-numeric book or chapter shows the "no annotation" message without querying the
            // database.
            annotationWebView.loadDataWithBaseURL(null, getString(R.string.this_chapter_not_have_annotation), "text/html", "UTF-8", null);
            annotationWebView.setVisibility(View.VISIBLE);
            return;
        }
        // Chapter mode: if the host has a verse list, only annotations for those verses are
        // fetched; otherwise every annotation of the chapter is fetched.
        if (verseNum == -1) {
            if (!activity.getVerseListField().isEmpty()) {
                annotationDtoList.addAll(activity.getAnnotationDao().getAnnotationData(annotationId, book, chapter, activity.getVerseListField()));//获取该章节对应的注解数据
            } else {
                annotationDtoList.addAll(activity.getAnnotationDao().getAnnotationList(annotationId, book, chapter));//获取该章节对应的注解数据
            }
        } else {
            annotationDtoList.addAll(activity.getAnnotationDao().getAnnotationData(annotationId, book, chapter, verseNum));//获取该节对应的注解数据
            // A verse with no annotation of its own falls back to the whole chapter's annotations.
            if (annotationDtoList.isEmpty()) {
                annotationDtoList.addAll(activity.getAnnotationDao().getAnnotationList(annotationId, book, chapter));//获取该章节对应的注解数据
            }
        }
        for (AnnotationDto annotation : annotationDtoList) {
            // Rows are skipped when the annotation list has no entry for annotationId; otherwise
            // that entry's ncrypted flag of 1 selects decryption in formatText, and each row ends
            // with a newline.
            if (activity.getAnnotationListDao().findData(annotationId) != null) {
                annotationText += formatText(activity.getAnnotationListDao().findData(annotationId).getNcrypted() == 1, annotation.getContent());
                annotationText += "\n";
            }
        }
        // With no text, initDbNo picks the message: false shows the deleted-bible notice, true
        // shows the no-annotation notice.
        if (TextUtils.isEmpty(annotationText)) {
            if (!activity.getAnnotationDao().initDbNo(annotationId)) {
                annotationText += getString(R.string.this_bible_has_been_delete);
            } else {
                annotationText += getString(R.string.this_chapter_not_have_annotation);
            }
        }

        // 格式化显示内容
        String basePath = "file://" + DownloadUtils.textTypeSave + "/";
        // Style and script come from annotationSum loaded in initWidget; the base URL under
        // DownloadUtils.textTypeSave lets relative resources in the HTML resolve from local files.
        String css = annotationSum.getStyle();
        String js = annotationSum.getScript();
        // Easy reading mode has its own font size setting; the chosen size is passed into the page
        // template.
        int size = PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize();
        String data = AppConstants.webAnnotationText(css, annotationText, js, size);
        annotationWebView.loadDataWithBaseURL(basePath, data, "text/html", "UTF-8", null);
        loadingView.setVisibility(View.VISIBLE);
        // The WebView, invisible since initWidget, is shown 500 ms after loading starts, with the
        // loading hint visible in between.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                annotationWebView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        },500L);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be an AnnotationActivity, or this cast throws ClassCastException.
        activity = (AnnotationActivity) super.getHostActivity();
        webTools = new PublicWebTools(activity);
        Logger.d("test", "initWidget:");
        gson = new Gson();
        annotationId = getArguments().getString("BIBLE_VIPannotation_id");
        // Must be loaded before loadAnnotations, which reads its style and script.
        annotationSum = activity.getAnnotationDao().getAnnSum(annotationId);
        // Settings and client are applied next, before any content loads, so the bridge and the
        // onPageFinished injection already apply to the first page.
        annotationWebView.setVisibility(View.INVISIBLE);
        // 初始化WebView配置
        initWebSettings();
        // 设置WebViewClient（处理页面加载和链接）
        setupWebViewClient();
        // 加载注释内容
        loadAnnotations();
    }

    /**
     * 设置WebViewClient
     */
    public final void setupWebViewClient() {
        annotationWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including each loadDataWithBaseURL, so the listeners
                // are attached again whenever content is replaced.
                super.onPageFinished(view, url);
                // 页面加载结束后注入JavaScript
                injectScript();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 防止快速多次点击链接
                if (Tools.isButtonDubleClick500()){
                    return true;
                }
                // 处理圣经链接
                if (url.startsWith("bible://v2/openBible")){
                    try {
                        String ue = UrlParse.getUrlParams(url).get("bs");
                        List<WebJsonEntity> webs = Tools.getJson2ArrayList(ue, new TypeToken<List<WebJsonEntity>>(){}.getType());
                        if (webs!=null&&!webs.isEmpty()) {
                            webTools.doOpenBibleV2(webs);
                        }
                    }catch (Exception e){

                    }
                }else if (url.contains("bible://openBible")) {
                    final Map<String, String> params1 = UrlParse.getUrlParams(url);
                    // Defaults to the bible being read; t replaces it only when initDbNo returns
                    // true for that version.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params1.containsKey("t") && getHostActivity().getBibleReadDao().initDbNo(params1.get("t"))) {
                        bibleId = params1.get("t");
                    }
                    // Book b and chapter c are both required and v is optional; a link missing
                    // either is consumed without action.
                    if (params1.containsKey("b") && params1.containsKey("c") ) {
                        List<VersesDto> versesDtoList= new ArrayList<>();
                        versesDtoList.addAll(queryVersesFor(bibleId, params1.get("b"), params1.get("c"), params1.get("v")));
                        // No matching verses, for instance from a non-numeric book, means no
                        // dialog is shown.
                        if (versesDtoList.isEmpty()){
                            return true;
                        }
                        final Alert_Dialog_WebBible webBible = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {

                                    @Override
                                    public void onCopy(ArrayList<VersesDto> versesDtoArrayList) {//复制
                                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        List<Integer> versesNoList = new ArrayList<>();
                                        List<String> noList = new ArrayList<>();
                                        for(VersesDto dto:versesDtoArrayList){
                                            // Builds quoted ids such as 'verse_1_2_3' for book 1,
                                            // chapter 2, verse 3, which getAllData uses to read
                                            // these verses from the chosen version.
                                            noList.add("'verse_" + params1.get("b") + "_" + params1.get("c") + "_" + dto.getId() + "'");
                                            versesNoList.add(dto.getId());
                                        }
                                        List<VersesDto> versesDtoList = getHostActivity().getBibleReadDao().getAllData(bibleId,noList);
                                        // Both lists are sorted so the copied text and its verse
                                        // numbers run in ascending order; a copy template that
                                        // fails to parse leaves s null for renderByMore.
                                        Collections.sort(versesDtoList);
                                        Collections.sort(versesNoList);
                                        ScriptureCopyTemplate s = null;
                                        try {
                                            s = gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        cmb.setText(ScriptureCopyUtil.renderByMore(versesDtoList,versesNoList,getHostActivity().getBibleReadDao().getBibleAllName(bibleId),getHostActivity().getBibleReadDao().getBibleName(bibleId),s));
                                        showTips(R.string.copy_success);
                                    }

                                    @Override
                                    public void onShowAll() {
                                        BibleAllActivity.start(getHostActivity(), params1.get("b"), params1.get("c"));
                                    }
                                });
                        String name;
                        // The title reads book chapter:verse when v is given, otherwise book
                        // chapter.
                        if (params1.containsKey("v")){
                            name = String.format("%s %s:%s",getHostActivity().getBibleReadDao().getBookName(bibleId, params1.get("b")),params1.get("c"),params1.get("v"));
                        }else {
                            name = String.format("%s %s",getHostActivity().getBibleReadDao().getBookName(bibleId, params1.get("b")),params1.get("c"));
                        }
                        webBible.setV1Data(name, queryVersesFor(bibleId, params1.get("b"), params1.get("c"), params1.get("v")));
                        webBible.show();
                    }
                }else {
                    // Any other URL opens in the in-app web page; the true returned below keeps
                    // this WebView from navigating in every branch.
                    PublicWebActivity.startWithHasDown(getContext(),url,false);
                }
                return true;
            }
        });
    }


    /**
     * 根据查询条件获取圣经经文
     *
     * @param currentBible  当前圣经版本
     * @param bookId        书籍ID
     * @param chapterId     章节ID
     * @param vId           节号
     * @return 满足条件的经文列表
     */
    public final List<VersesDto> queryVersesFor(String currentBible, String bookId, String chapterId, String vId) {
        try {
            // Book and chapter must be non-empty digit strings before parsing; anything else
            // returns an empty list.
            if (!TextUtils.isDigitsOnly(bookId) || !TextUtils.isDigitsOnly(chapterId) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
                return new ArrayList<>();
            }
            // Without a verse id the whole chapter is returned; otherwise
            // TextChangeUtils.resetVerseText turns vId into a list of integers, and an empty
            // result gives an empty list.
            if (TextUtils.isEmpty(vId)) {
                return getHostActivity().getBibleReadDao().getVerse(currentBible, Integer.parseInt(bookId), Integer.parseInt(chapterId));
            } else {
                List<Integer> querySql = TextChangeUtils.resetVerseText(vId);
                if (querySql.isEmpty()) {
                    return new ArrayList<>();
                } else {
                    return getHostActivity().getBibleReadDao().getNoteVerseData(currentBible, bookId, chapterId, querySql);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 注入JavaScript代码到WebView
     * 用于处理图片点击和音频播放等交互
     */
    public final void injectScript() {
        // Runs as a javascript: URL after each page finishes. It adds a click listener to every
        // img that passes its src to openImage and a play listener to the element with id audio.
        // It then reports the body text through onHtmlStr.
        annotationWebView.loadUrl("javascript:(function(){" +
                "var app_click_images = document.getElementsByTagName('img');" +
                "for (var i = 0; i < app_click_images.length; i++) {" +
                "  app_click_images[i].addEventListener('click', function() {" +
                "    window.imageListener.openImage(this.src);" +
                "  });" +
                "}\n" +

                "var audio = document.getElementById('audio');" +
                "  if (audio != null) {" +
                "    audio.addEventListener('play', function() {" +
                "      window.imageListener.onPlay();" +
                "    }, false);" +
                "  }\n" +
                "if (window.imageListener != null) {" +
                "  var app_click_txt = document.body.innerText;" +
                "  window.imageListener.onHtmlStr(app_click_txt);" +
                "}\n" +
                "})()");
    }

    /**
     * 格式化显示文本，加密内容先解密
     *
     * @param ncrypted 是否加密
     * @param old      原始文本
     */
    public final String formatText(boolean ncrypted, String old) {
        // Encrypted content is decoded with AESCBC128Util before changeGodText; plain content goes
        // straight to changeGodText.
        if (ncrypted) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(old));
        } else {
            return TextChangeUtils.changeGodText(old);
        }
    }


}
