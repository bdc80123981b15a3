package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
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
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注释导读 详情
 */
@ContentView(R.layout.activity_annotation_guide)
public class AnnotationGuideActivity extends BaseBibleActivity {
    public static String bookIdExtraKey = "extraBookId";
    public static String chapterIdExtraKey = "extraChapterId";

    /**
     * initWidget reads both extras back with -1 as the default, so an Intent built without this
     * helper gives a bookId and chapterId of -1.
     */
    public static void start(Context context, int bookId, int chapterId) {
        Intent starter = new Intent(context, AnnotationGuideActivity.class);
        starter.putExtra(bookIdExtraKey, bookId);
        starter.putExtra(chapterIdExtraKey, chapterId);
        context.startActivity(starter);
    }

    @ViewInject(R.id.title_text)
    public TextView titleView;
    @ViewInject(R.id.guide_web)
    public VivoWebview guideWebView;

    public int bookId;
    public int chapterId;
    public AnnotationDao annotationDao;
    public AnnotationListDao annotationListDao;
    public BibleReadDao bibleReadDao;
    public Typeface typeface;
    public Gson gson;

    public PublicWebTools publicWebTools;

    @Event({R.id.activity_back,})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Has to run after each page load, because the img elements only exist once the HTML is
     * parsed; the click handler calls openImage on the object registered as "imagelistener" in
     * initWebSettings.
     */
    public final void runImageListenerScript() {
        String js = "javascript:"
                + "(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "    objs[i].onclick=function()  " + "    {  " + "        window.imagelistener.openImage(this.src);  "
                + "    }" + "  }" + "})()";
        guideWebView.loadUrl(js);
    }

    /**
     * Decodes with AESCBC128Util only when the flag is set, then passes either result through
     * TextChangeUtils.changeGodText.
     */
    public final String formatContent(boolean ncrypted, String content) {
        if (ncrypted) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        }
        return TextChangeUtils.changeGodText(content);
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    /**
     * Chapter 0 is treated as the book's introduction and gets the introduce string instead of a
     * chapter number.
     */
    public final String getChapterTitle() {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * Must run before any content loads, because runImageListenerScript depends on JavaScript
     * being enabled and on the "imagelistener" bridge registered at the end of this method.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        WebSettings webSettings = guideWebView.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 让JavaScript可以自动打开windos
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 不显示屏幕上的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 允许页面打开新的页面
        webSettings.setSupportMultipleWindows(true);
        // 设置允许加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        // 设置为true,则WebView支持绘图缓存
        guideWebView.setDrawingCacheEnabled(true);

        // 不滚动时滚动条淡出
        guideWebView.setScrollbarFadingEnabled(true);

        guideWebView.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }

    /**
     * Returns an empty list when the book or chapter is empty or contains anything other than
     * digits, so Integer.parseInt never sees bad input; callers treat an empty list as nothing to
     * show. With no verse string the whole chapter is returned; otherwise the verse text is turned
     * into numbers and only those verses are fetched.
     */
    public final List<VersesDto> queryVerses(String bibleDb, String id, String section, String verse) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(section) || !TextUtils.isDigitsOnly(id) || !TextUtils.isDigitsOnly(section)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(verse)) {
            return bibleReadDao.getVerse(bibleDb, Integer.parseInt(id), Integer.parseInt(section));
        } else {
            List<Integer> verseText = TextChangeUtils.resetVerseText(verse);
            // A verse string that yields no numbers skips the query instead of running it with an
            // empty selection.
            if (verseText.isEmpty()) {
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleDb, id, section, TextChangeUtils.resetVerseText(verse));
        }
    }

    public final void setupWebViewClient() {
        guideWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                runImageListenerScript();
            }

            // Every branch returns true, so the WebView never navigates by itself and the app
            // handles each link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Map<String, String> params;
                // The v2 form carries a JSON array in the "bs" parameter; an empty or unparsable
                // array is ignored without any message.
                if (url.startsWith("bible://v2/openBible")) {
                    params = UrlParse.getUrlParams(url);
                    String bs = params.get("bs");
                    List<WebJsonEntity> list = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        publicWebTools.doOpenBibleV2(list);
                    }
                    return true;
                } else if (url.contains("bible://openBible")) {
                    params = UrlParse.getUrlParams(url);
                    String dbName = PersonPre.getReadingBibleId();
                    if (params.containsKey("t") && bibleReadDao.initDbNo(params.get("t"))) {
                        dbName = params.get("t");
                    }
                    if (!params.containsKey("b") || !params.containsKey("c")) {
                        return true;
                    }
                    String bid = params.get("b");
                    String cid = params.get("c");
                    String vid = params.get("v");
                    List<VersesDto> list = queryVerses(dbName, bid, cid, vid);
                    // A final copy is needed because dbName is reassigned above, and the anonymous
                    // listener below can only read effectively final locals.
                    final String copyDbName = dbName;
                    if (list.isEmpty()) {
                        return true;
                    }

                    Alert_Dialog_WebBible dialog = new Alert_Dialog_WebBible(mContext,
                            new Alert_Dialog_WebBible.WebBibleClickListener() {
                                @Override
                                public void onCopy(ArrayList<VersesDto> choose) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    List<String> vl = new ArrayList<>();
                                    List<Integer> vll = new ArrayList<>();
                                    for (VersesDto versesDto : choose) {
                                        // Builds quoted keys in the form 'verse_43_3_16' (book
                                        // "43", chapter "3", verse id 16), which getAllData takes
                                        // as the rows to fetch. The integer ids are kept
                                        // separately for the renderer.
                                        vl.add("'verse_" + bid + "_" + cid + "_" + versesDto.getId() + "'");
                                        vll.add(versesDto.getId());
                                    }
                                    List<VersesDto> data = bibleReadDao.getAllData(copyDbName, vl);
                                    // Both lists are sorted so the verses reach the renderer in
                                    // reading order, whatever order the user chose them in.
                                    Collections.sort(data);
                                    Collections.sort(vll);

                                    // If the saved template fails to parse, template stays null
                                    // and rendering goes ahead with null.
                                    ScriptureCopyTemplate template = null;
                                    try {
                                        template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cmb.setText(ScriptureCopyUtil.renderByMore(data, vll, bibleReadDao.getBibleAllName(copyDbName), bibleReadDao.getBibleName(copyDbName), template));
                                    showTipsId(R.string.copy_success);
                                }

                                @Override
                                public void onShowAll() {
                                    BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                                }
                            });
                    // The title gets ":verse" only when a verse was given, for example "Book 3:16"
                    // versus "Book 3".
                    if (params.containsKey("v")) {
                        String showTitle = String.format("%s %s:%s", bibleReadDao.getBookName(dbName, params.get("b")), params.get("c"), params.get("v"));
                        dialog.setV1Data(showTitle, queryVerses(dbName, bid, cid, vid));
                    } else {
                        String showTitle = String.format("%s %s", bibleReadDao.getBookName(dbName, params.get("b")), params.get("c"));
                        dialog.setV1Data(showTitle, queryVerses(dbName, bid, cid, vid));
                    }
                    dialog.show();
                } else {
                    // A repeat tap inside the window checked by Tools.isButtonDubleClick500 is
                    // swallowed, so the same link does not open twice.
                    if (Tools.isButtonDubleClick500()) {
                        return true;
                    }
                    PublicWebActivity.startWithHasDown(AnnotationGuideActivity.this, url, false);
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        publicWebTools = new PublicWebTools(this);
        bookId = getIntent().getIntExtra(bookIdExtraKey, -1);
        chapterId = getIntent().getIntExtra(chapterIdExtraKey, -1);
        annotationDao = new AnnotationDao();
        annotationListDao = new AnnotationListDao();
        bibleReadDao = new BibleReadDao();
        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());

        // Without the injected title view, the method returns before any WebView setup or loading.
        if (titleView == null) {
            return;
        }
        titleView.setText(String.format("%s %s", bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                String.valueOf(bookId)), getChapterTitle()));
        initWebSettings();
        setupWebViewClient();

        String content = "";
        // The annotation set record is looked up again for each item. Items are added only when
        // that record exists, and each is followed by a newline.
        final List<AnnotationDto> data = new ArrayList<>(annotationDao.getAnnotationList(PersonPre.getAnnotationReadId(), bookId, chapterId));
        for (AnnotationDto item : data) {
            if (annotationListDao.findData(PersonPre.getAnnotationReadId()) != null) {
                content = content + formatContent(annotationListDao.findData(PersonPre.getAnnotationReadId()).getNcrypted() == 1, item.getContent()) + "\n";
            }
        }

        // When the result is empty, including for a chapter with no annotations, a fixed notice is
        // shown instead.
        if (TextUtils.isEmpty(content)) {
            content = content + getString(R.string.this_chapter_not_have_annotation);
        }
        AnnotationSumDto annIntro = annotationDao.getAnnSum(PersonPre.getAnnotationReadId());
        // The base URL points at the local text download folder, so relative resources in the page
        // resolve there. The font size follows the easy-mode setting.
        guideWebView.loadDataWithBaseURL(
                "file://" + DownloadUtils.textTypeSave + "/", AppConstants.webAnnotationText(annIntro.getStyle(), content, annIntro.getScript(),
                        PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()), "text/html", "UTF-8", null);
    }

    /**
     * Page JavaScript calls these methods on the WebView's background thread, not on the UI
     * thread. Repeated taps inside the double-click window are dropped.
     */
    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String url) {
            if (Tools.isButtonDubleClick500()) {
                return;
            }
            PicShowActivity.launch(AnnotationGuideActivity.this, url);
        }
    }
}
