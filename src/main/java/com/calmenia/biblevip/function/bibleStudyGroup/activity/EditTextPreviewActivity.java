package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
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
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_edit_preview)
public class EditTextPreviewActivity extends BaseBibleActivity {

    @ViewInject(R.id.note_content)
    public VivoWebview noteContent;

    public BibleReadDao readDao;
    public PublicWebTools webTools;
    public String bibleId;
    public Gson gson;

    @Event(value = {R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        readDao = new BibleReadDao();
        gson = new Gson();
        webTools = new PublicWebTools(this);
        String message = getIntent().getStringExtra("Message");
        // A null base URL is passed, so the HTML has no origin of its own to resolve relative
        // links against.
        noteContent.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, message), "text/html", "UTF-8", null);

        WebSettings settings = noteContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        noteContent.setDrawingCacheEnabled(true);
        noteContent.setScrollbarFadingEnabled(true);
        // The name "imagelistener" must match window.imagelistener in the script built by
        // injectImageListener.
        noteContent.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
        noteContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Handlers are attached only once the page has finished, when the img elements
                // exist in the DOM.
                injectImageListener();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bs parameter holds a JSON array of WebJsonEntity; an empty or unparsable
                // list opens nothing.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    String bs = params.get("bs");
                    List<WebJsonEntity> list = Tools.getJson2ArrayList(bs, new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        webTools.doOpenBibleV2(list);
                    }
                }else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // Defaults to the Bible being read; a t parameter replaces it only when
                    // readDao.initDbNo accepts that id.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t")){
                        if (readDao.initDbNo(params.get("t"))) bibleId = params.get("t");
                    }
                    // Both b (book) and c (chapter) are needed; v (verses) is optional. If the
                    // query finds no verses, the link is consumed and no dialog appears.
                    if (params.containsKey("b") && params.containsKey("c")){
                        List<VersesDto> list = queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        if (list.isEmpty()) return true;
                        Alert_Dialog_WebBible bible = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> ids) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                List<String> cIds = new ArrayList<>();
                                List<Integer> vIds = new ArrayList<>();
                                for (VersesDto entity : ids){
                                    // Builds quoted keys such as 'verse_43_3_16' for book 43,
                                    // chapter 3 and verse 16, which getAllData uses to look up the
                                    // rows.
                                    cIds.add("'verse_" + params.get("b") + "_" + params.get("c")
                                            + "_" + entity.getId() + "'");
                                    vIds.add(entity.getId());
                                }
                                // Copied text is read from the Bible shown in the dialog,
                                // including the id chosen through "t".
                                List<VersesDto> versesDtos = readDao.getAllData(bibleId, cIds);
                                // Both lists are sorted so the copied text and the verse numbers
                                // passed to renderByMore follow verse order, whatever order the
                                // dialog returned.
                                Collections.sort(versesDtos);
                                Collections.sort(vIds);
                                ScriptureCopyTemplate template = null;
                                // A missing or malformed saved copy template leaves template null,
                                // and renderByMore is still called with null.
                                try {
                                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String s = ScriptureCopyUtil.renderByMore(versesDtos, vIds, readDao.getBibleAllName(bibleId),
                                        readDao.getBibleName(bibleId), template);
                                cm.setText(s);
                                showTipsId(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                // The b and c passed to the show-all screen come from the link
                                // parameters captured when the dialog was built.
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        });

                        // The dialog title is the book name and chapter, with the verse part added
                        // when v is present, for example "BookName 3:16" or "BookName 3".
                        String v = params.containsKey("v") ? String.format("%s %s:%s",
                                readDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v")) :
                                String.format("%s %s", readDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        bible.setV1Data(v, queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        bible.show();
                    }
                }else{
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + url);
                    // Any other scheme is only logged; because the method still returns true, the
                    // WebView does not load it.
                    if (url.startsWith("http://") || url.startsWith("https://"))
                        PublicWebActivity.startWithHasDown(mContext, url, false);
                }
                return true;
            }
        });
    }

    public final void injectImageListener(){
        // The script sets an onclick on every img that passes the image src to
        // MJavascriptInterface.openImage.
        noteContent.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()    " +
                "  {          window.imagelistener.openImage(this.src);    " +
                "  }  }" +
                "})()");
    }

    /**
     * Queries verses only when both book and chapter are non-empty and all digits; otherwise, for
     * example with b="abc", it returns an empty list. An empty nV returns the whole chapter.
     * Otherwise nV is normalised with resetVerseText, and an empty normalised result returns an
     * empty list.
     */
    public final List<VersesDto> queryVerses(final String dbNo, final String bNo, String cNo, String nV) {
        if (!TextUtils.isEmpty(bNo) && !TextUtils.isEmpty(cNo)
                && TextUtils.isDigitsOnly(bNo) && TextUtils.isDigitsOnly(cNo)) {
            if (TextUtils.isEmpty(nV)) {
                return readDao.getVerse(dbNo, Integer.parseInt(bNo), Integer.parseInt(cNo));
            }
            if(TextChangeUtils.resetVerseText(nV).isEmpty()) return new ArrayList<>();
            return readDao.getNoteVerseData(dbNo, bNo, cNo, TextChangeUtils.resetVerseText(nV));
        }
        return new ArrayList<>();
    }

    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            // Called from page JavaScript through the @JavascriptInterface method, not on the UI
            // thread, and passes the tapped image's src straight to PicShowActivity.
            PicShowActivity.launch(mContext, img);
        }
    }


    /**
     * Shows each verse as its number, two tabs and the text formatted by the owning activity,
     * coloured for the current light or dark mode.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater;
        public String bibleId;
        public EditTextPreviewActivity activity;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated only when there is none to reuse; its holder is stored as the tag
            // so recycled views skip the inflation and the lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()),
                    activity.formatVerseText(bibleId, mDataList.get(position).getContent())));
            viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;

            public ViewHolder(View view) {
                // xUtils fills the @ViewInject field verseText from the given row view.
                x.view().inject(this, view);
            }
        }
    }


    public final String formatVerseText(String dbNo, String content){
        // For Bibles that isNc reports, the stored text is AES-decoded before changeGodText runs;
        // the rest are passed to changeGodText as stored.
        if (readDao.isNc(dbNo)) return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        return TextChangeUtils.changeGodText(content);
    }

}
