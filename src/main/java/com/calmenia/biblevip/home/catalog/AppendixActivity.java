/*
 * Shows an appendix page as HTML in a WebView and turns its links into in-app actions. onCreate
 * builds the page from the intent's JSON (style, body, script and the reader's font size) after
 * webSetting and webViewDel have configured the view and installed the client. When a page
 * finishes loading, setJs hooks its images to the imageListener bridge, which opens the picture
 * viewer. shouldOverrideUrlLoading routes link taps: scripture links open a verse dialog filled by
 * findVersesOf, and other links open a separate web screen.
 */
package com.calmenia.biblevip.home.catalog;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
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
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppendixActivity extends BaseBibleActivity {
    public VivoWebview webView;
    public PublicWebTools webTools;
    public ProgressBar progressBar;

    public BibleReadDao bibleReadDao;
    /**
     * Bible used by the current verse dialog. Each scripture link tap resets it, and the dialog's
     * copy action reads it at the moment copy is clicked.
     */
    public String bibleId;

    public String text="";

    /**
     * Runs a script in the loaded page that gives each img element present at that moment a click
     * handler calling window.imageListener.openImage with the image source; images added later get
     * no handler. The name must match the one registered in webSetting.
     */
    public final void setJs(){
        webView.loadUrl("javascript:(function(){" +
                "var objS = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objS.length;i++) " +
                " {" +
                "    objS[i].onclick=function() " +
                "     { " +
                "         window.imageListener.openImage(this.src); " +
                "     }" +
                "  }" +
                "})()");
    }
    public final void webSetting() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 在Android上启用JavaScript
        ws.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹窗
        ws.setAllowFileAccess(true);//其中file://是打开已经和您的apk一起安装的系统资源
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setSupportZoom(true);//设置是否支持缩放
        ws.setDatabaseEnabled(true);
        ws.setBuiltInZoomControls(true);// 有双击手势缩放功能
        ws.setUseWideViewPort(true);
        ws.setDisplayZoomControls(false);// 不显示缩放按钮
        ws.setSupportMultipleWindows(true);
        ws.setLoadsImagesAutomatically(true);//设置是否自动加载图片
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);//设置DOM storage API是否可用
        ws.setGeolocationEnabled(true);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDatabaseEnabled(true);//设置数据库是否可用
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            ws.setOffscreenPreRaster(true);
        }
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        // Exposes MJavascriptInterface to page scripts as window.imageListener, the object that
        // the script injected by setJs calls.
        webView.addJavascriptInterface(new MJavascriptInterface(), "imageListener");
    }

    /**
     * Bridge object whose annotated methods page scripts can call; openImage receives an image URL
     * and opens it in the picture viewer.
     */
    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String url) {
            PicShowActivity.launch(mContext,url);
        }
    }

    /**
     * Returns the verses a link points to, or an empty list when the reference cannot be used.
     * Book and chapter must be non-empty digit strings. An empty v means the whole chapter;
     * otherwise TextChangeUtils.resetVerseText turns v into verse numbers and only those verses
     * are looked up. Any exception, such as a number too large for parseInt, yields an empty list.
     */
    public final List<VersesDto> findVersesOf(String bibleId, String bookId, String chapterId, String v) {
        try {
            // isDigitsOnly accepts an empty string, so the isEmpty checks are what reject empty
            // book or chapter values.
            if (!TextUtils.isDigitsOnly(bookId) || !TextUtils.isDigitsOnly(chapterId) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(v)) {
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId), Integer.parseInt(chapterId));
            } else {
                List<Integer> query = TextChangeUtils.resetVerseText(v);
                if (query.isEmpty()) {
                    return new ArrayList<>();
                }
                return bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, query);
            }

        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    public final void webViewDel() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setJs();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Taps that Tools.isButtonDubleClick500 flags as repeated are dropped. Returning
                // true also stops the WebView from loading the URL itself, as every branch below
                // does.
                if (Tools.isButtonDubleClick500()) {
                    return true;
                }
                if (url.startsWith("bible://v2/openBible")){
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // The bs parameter carries a JSON array of WebJsonEntity, which is handed to
                    // PublicWebTools only when it parses to a non-empty list.
                    List<WebJsonEntity> entities=Tools.getJson2ArrayList(params.get("bs"), new TypeToken<List<WebJsonEntity>>(){}.getType());
                    if (entities!=null&&!entities.isEmpty()){
                        webTools.doOpenBibleV2(entities);
                    }
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);

                    // Defaults to the reader's current Bible and switches to the t parameter only
                    // when bibleReadDao.initDbNo accepts it.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t") && bibleReadDao.initDbNo(params.get("t"))) {
                        bibleId = params.get("t");
                    }
                    if (!params.containsKey("b") || !params.containsKey("c")) {
                        return true;
                    }
                    // Links whose verses cannot be found do nothing, so no empty dialog is shown.
                    if (findVersesOf(bibleId, params.get("b"), params.get("c"), params.get("v")).isEmpty()) {
                        return true;
                    }
                    Alert_Dialog_WebBible alertDialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                        }


                        @Override
                        public void onCopy(ArrayList<VersesDto> versesDtos) {
                            @SuppressLint("ServiceCast") ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> datas = new ArrayList<>();
                            List<Integer> verse = new ArrayList<>();
                            for (VersesDto dto : versesDtos) {
                                // Each verse becomes a key of the form verse_book_chapter_id
                                // wrapped in single quotes; e.g. book 43, chapter 3, verse 16
                                // gives 'verse_43_3_16'.
                                String vString = "verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "\'";
                                datas.add("'" + vString);
                                verse.add(dto.getId());
                            }
                            List s = bibleReadDao.getAllData(bibleId, datas);
                            //拼装
                            Collections.sort(s);
                            // Both the looked-up data and the verse numbers are sorted ascending
                            // before rendering, whatever order the dialog passed the verses in.
                            Collections.sort(verse);

                            @Nullable ScriptureCopyTemplate selectData;
                            // If parsing the saved copy template throws, null is passed to
                            // renderByMore instead.
                            try {
                                selectData = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                selectData = null;
                            }
                            String scripture = ScriptureCopyUtil.renderByMore(s, verse, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), selectData);

                            cmb.setText(scripture);
                            showTipsId(R.string.copy_success);
                        }
                    });

                    // The title is the book name and chapter, plus the v text as given when
                    // present; e.g. b=43, c=3, v=16 gives "<book name> 3:16", and without v it
                    // gives "<book name> 3".
                    String vTitle = "";
                    if (params.containsKey("v")) {
                        vTitle = String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
                    } else {
                        vTitle = String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"));
                    }
                    // The verses are looked up again here; the earlier lookup only checked that
                    // some exist.
                    alertDialog.setV1Data(vTitle, findVersesOf(bibleId, params.get("b"), params.get("c"), params.get("v")));
                    alertDialog.show();
                } else {
                    // Any other URL opens in PublicWebActivity instead of in this WebView.
                    PublicWebActivity.startWithHasDown(mContext, url,false);
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_web);
        TextView titleText = findViewById(R.id.top_title);
        titleText.setGravity(Gravity.CENTER);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView=findViewById(R.id.web_show);
        webTools=new PublicWebTools(this);
        bibleReadDao=new BibleReadDao();
        // Settings, the JavaScript bridge and the client are set up before loadDataWithBaseURL, so
        // the first page already gets image hooks and link handling.
        webSetting();
        webViewDel();

        String title=getIntent().getStringExtra("title");
        titleText.setText(title);
        AppendixWebEntity data = Tools.jsonToBean(getIntent().getStringExtra("dataJson"),AppendixWebEntity.class);
        // The base URL points at the local DownloadUtils.textTypeSave directory, so relative
        // resources in the HTML resolve against it.
        String baseUrl="file://"+ DownloadUtils.textTypeSave+"/";
        // Font size comes from the easy-reading size when PersonPre.isReadEasyMode is on, and from
        // the normal Bible size otherwise.
        String contentText=AppConstants.webAnnotationText(data.getStyle(), data.getBody(), data.getScript(), PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());

        webView.loadDataWithBaseURL(baseUrl, contentText, "text/html", "UTF-8",null);
        progressBar=findViewById(R.id.web_progress);
        progressBar.setVisibility(View.GONE);
    }
}
