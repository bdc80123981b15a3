/*
 * Shows the text of one annotation for the chapters and verses chosen in CatalogCheckActivity,
 * inside a web view. initWidget reads the annotation id argument, creates the data access objects,
 * configures the web view and its JavaScript bridge, installs the client and then loads the
 * content. loadAnnotations gathers records for each chosen book, chapter and verse set. It
 * decrypts them when the annotation's list record marks them encrypted, wraps them in the
 * annotation's style and script with the reader's font size, and loads the page from a local base
 * URL. After each page loads, image taps are routed to an image viewer. Link taps are resolved
 * into Bible passages, a verse dialog or an in-app web page.
 */
package com.calmenia.biblevip.home.catalog.fragment;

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
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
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
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 批注章节内容
 */
@ContentView(R.layout.fragment_annotation_content)
public class AnnotationCatalogCheckFragment extends BaseFragment {

    /**
     * Replaced in initWidget by the fragment argument. It keys every annotation query here.
     */
    public String annotationId="";
    public String bibleId;


    /**
     * Built up by loadAnnotations. It starts empty, and the emptiness check there depends on that.
     */
    public String htmlContent="";

    @ViewInject(R.id.annotation_content)
    public VivoWebview annotationContent;
    @ViewInject(R.id.tv_loading)
    public TextView loadingText;

    public AnnotationDao annotationDao;
    /**
     * Summary record of the annotation. It supplies the page style and script that wrap the text.
     */
    public AnnotationSumDto AnnotationSumDto;
    public BibleReadDao bibleReadDao;

    public List<CommonChooseDto> mDataList;
    public CatalogCheckActivity catalogActivity;
    public AnnotationListDao annotationListDao;
    public PublicWebTools webTools;

    public Gson gson;

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        // The host must be both an HttpBaseActivity and a CatalogCheckActivity, or these casts
        // throw.
        webTools=new PublicWebTools((HttpBaseActivity) getHostActivity());
        this.catalogActivity=(CatalogCheckActivity)getHostActivity();
        gson = new Gson();
        annotationId=getArguments().getString("BIBLE_VIPannotation_id");
        annotationDao=new AnnotationDao();
        AnnotationSumDto=new AnnotationDao().getAnnSum(annotationId);
        // Stays hidden until loadAnnotations makes it visible, so the half-rendered page is not
        // shown.
        annotationContent.setVisibility(View.INVISIBLE);
        bibleReadDao=new BibleReadDao();
        mDataList = catalogActivity.getChooseList();
        annotationListDao=new AnnotationListDao();
        // Settings and the bridge are installed before the client and the first load, so the first
        // page already has JavaScript and the image hook.
        initWebSettings();
        setupWebViewClient();
        loadAnnotations();
    }

    /**
     * Runs a script in the loaded page. It makes every img element call openImage on the bridge
     * registered as imageListener, passing its src. It has to run after the page finishes, which
     * is why the client calls it.
     */
    public final void bindImageClick(){
        annotationContent.loadUrl("javascript:(function(){" +
                        "var objS = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objS.length;i++)  {" +
                        "    objS[i].onclick=function()  " +
                        "    {  "+
                        "        window.imageListener.openImage(this.src);  " +
                        "    }  " +
                "}})()");
    }

    /**
     * Encrypted text is AES-decoded first. Both paths then pass through changeGodText.
     */
    public final String formatText(boolean isEncrypted,String jiami){
        if (isEncrypted){
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(jiami));
        }else {
            return TextChangeUtils.changeGodText(jiami);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initWebSettings() {
        WebSettings webSettings = annotationContent.getSettings();
        // JavaScript is needed for the image-click script and the imageListener bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access is allowed so the file base URL can load local resources. Pages loaded from
        // file URLs still cannot reach other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Offscreen pre-rasterizing exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 23) {
            webSettings.setOffscreenPreRaster(true);
        }
        annotationContent.setDrawingCacheEnabled(true);
        annotationContent.setScrollbarFadingEnabled(true);
        annotationContent.addJavascriptInterface(new MJavascriptInterface(), "imageListener");
    }


    public void loadAnnotations(){
        List<AnnotationDto> annotationDtos=new ArrayList<>();
        // With no chosen chapters, a plain message is shown at once and the delayed reveal below
        // is skipped.
        if(mDataList == null){
            annotationContent.loadDataWithBaseURL(null,getString(R.string.this_chapter_not_have_annotation), "text/html", "UTF-8",null);
            annotationContent.setVisibility(View.VISIBLE);
            return;
        }
        for (CommonChooseDto catalogDto : mDataList) {
            annotationDtos.addAll(annotationDao.getAnnotationData(annotationId,catalogDto.getBid(),catalogDto.getCid(),catalogDto.getVerses()));
        }
        for (AnnotationDto annotationDto : annotationDtos) {
            // The list record is looked up again for each annotation record. If it is missing,
            // that record is left out entirely. A stored flag of 1 marks the content as encrypted.
            if(annotationListDao.findData(annotationId)!=null){
                htmlContent +=formatText(annotationListDao.findData(annotationId).getNcrypted()==1,annotationDto.getContent());
                htmlContent+="\n";
            }
        }
        // Nothing gathered gives one of two messages. If initDbNo is false for this annotation,
        // the deleted message is used; otherwise the text says the chapter has no annotation.
        if(TextUtils.isEmpty(htmlContent)) {
            if(!annotationDao.initDbNo(annotationId)){
                htmlContent += getString(R.string.this_bible_has_been_delete);
            }else {
                htmlContent += getString(R.string.this_chapter_not_have_annotation);
            }
        }
        // Relative links and images in the annotation resolve against the downloaded text folder.
        String baseUrl = "file://"+DownloadUtils.textTypeSave+ "/";
        String htmlStr;
        // Easy reading mode uses its own font size setting.
        if(PersonPre.isReadEasyMode()){
            htmlStr = AppConstants.webAnnotationText(AnnotationSumDto.getStyle(), htmlContent, AnnotationSumDto.getScript(), PersonPre.getSimpleBibleSize());
        }else {
            htmlStr = AppConstants.webAnnotationText(AnnotationSumDto.getStyle(), htmlContent, AnnotationSumDto.getScript(), PersonPre.getBibleSize());
        }
        annotationContent.loadDataWithBaseURL(baseUrl,htmlStr,"text/html","UTF-8",null);
        loadingText.setVisibility(View.VISIBLE);
        // The loading label covers the page for 500 ms. Then the web view is shown and the label
        // hidden.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                annotationContent.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * Bridge object exposed to the page as imageListener. Each tapped image's URL opens in
     * PicShowActivity.
     */
    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.launch(getContext(),img);
        }
    }

    public final void setupWebViewClient(){
        annotationContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bindImageClick();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // A tap the repeat guard rejects is consumed with no action.
                if (Tools.isButtonDubleClick500()) {
                    return true;
                }
                // For this form of link, the "bs" parameter holds a JSON list of passages. A
                // non-empty list is passed to the shared web tools.
                if (s.startsWith("bible://v2/openBible")){
                    List<WebJsonEntity> publicDtoList = Tools.getJson2ArrayList(UrlParse.getUrlParams(s).get("bs"),new TypeToken<List<WebJsonEntity>>(){}.getType());
                    if (publicDtoList!=null && !publicDtoList.isEmpty()){
                        webTools.doOpenBibleV2(publicDtoList);
                    }
                }else if (s.contains("bible://openBible")){
                    Map<String,String> urlParams = UrlParse.getUrlParams(s);
                    // The reading Bible is the default. A "t" parameter replaces it only when
                    // initDbNo is true for that id.
                    bibleId = PersonPre.getReadingBibleId();
                    if (urlParams.containsKey("t") && bibleReadDao.initDbNo(urlParams.get("t"))){
                        bibleId = urlParams.get("t");
                    }
                    // Links without both "b" and "c" do nothing but are still consumed.
                    if (urlParams.containsKey("b") && urlParams.containsKey("c")){
                        List<VersesDto> vDataList = queryVerses(bibleId,urlParams.get("b"),urlParams.get("c"),urlParams.get("v"));
                        // If no verses are found, no dialog opens.
                        if (vDataList.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible webBible = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> copyList) {
                                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> sList = new ArrayList<>();
                                List<Integer> vList = new ArrayList<>();
                                for (VersesDto versesDto : copyList) {
                                    // Builds quoted keys of the form 'verse_book_chapter_id' for
                                    // the verse query.
                                    sList.add("'verse_" + urlParams.get("b") + "_" + urlParams.get("c") + "_" + versesDto.getId()+"'");
                                    vList.add(Integer.valueOf(versesDto.getId()));
                                }
                                List allData = bibleReadDao.getAllData(bibleId,sList);
                                // Both lists are sorted so the copied text follows verse order,
                                // whatever order the verses were picked in.
                                Collections.sort(allData);
                                Collections.sort(vList);

                                //选择模版处理
                                ScriptureCopyTemplate template=null;
                                try {
                                    // An unreadable saved template leaves the template null, and
                                    // rendering proceeds with that null.
                                    template =gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                }catch (Exception e){e.printStackTrace();}

                                String s = ScriptureCopyUtil.renderByMore(allData,vList,bibleReadDao.getBibleAllName(bibleId),bibleReadDao.getBibleName(bibleId),template);

                                cm.setText(s);
                                showTips(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(catalogActivity,urlParams.get("b"),urlParams.get("c"));
                            }
                        });
                        String title;
                        // The title reads "Book c:v" when a verse is given and "Book c" for a
                        // whole chapter.
                        if (urlParams.containsKey("v")){
                             title = String.format("%s %s:%s",bibleReadDao.getBookName(bibleId,urlParams.get("b")),urlParams.get("c"),urlParams.get("v"));
                        }else {
                             title = String.format("%s %s",bibleReadDao.getBookName(bibleId,urlParams.get("b")),urlParams.get("c"));
                        }
                        webBible.setV1Data(title, queryVerses(bibleId,urlParams.get("b"),urlParams.get("c"),urlParams.get("v")));
                        webBible.show();
                    }
                }else {
                    // Any other URL opens in the in-app web page. Returning true stops the web
                    // view from navigating on its own.
                    PublicWebActivity.startWithHasDown(getContext(), s, false);
                }
                return true;
            }
        });
    }

    /**
     * Returns an empty list instead of throwing for bad input. TextUtils.isDigitsOnly accepts an
     * empty string, which is why the separate emptiness checks are needed. For example, b="43",
     * c="3" and no v reads the whole of chapter 3 of book 43. A verse spec that normalizes to
     * empty gives an empty list. Any exception, such as a number too large for parseInt, also
     * gives an empty list.
     */
    public final List<VersesDto> queryVerses(String bibleId,String b, String c, String v){
        try {
            if (TextUtils.isDigitsOnly(b) && TextUtils.isDigitsOnly(c) && !TextUtils.isEmpty(b) && !TextUtils.isEmpty(c)) {
                if (TextUtils.isEmpty(v)) {
                    return bibleReadDao.getVerse(bibleId, Integer.parseInt(b), Integer.parseInt(c));
                } else {
                    if (TextChangeUtils.resetVerseText(v).isEmpty()) {
                        return new ArrayList<>();
                    }
                    return bibleReadDao.getNoteVerseData(bibleId, b, c, TextChangeUtils.resetVerseText(v));
                }
            } else {
                return new ArrayList<>();
            }
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }
}
