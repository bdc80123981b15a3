/*
 * Shows one dictionary entry, read from the local dictionary store, as HTML in a WebView, and
 * handles taps on the links inside it. The entry body is wrapped with the entry's style and script
 * and the reader's font size, then loaded against a file base URL in the downloaded text folder.
 * An analytics event is logged with the entry title. Links are routed by scheme: new-style Bible
 * links go through the shared web tools, dictionary links open another instance of this screen,
 * old-style Bible links show a verse dialog with copy and full-chapter actions, and any other URL
 * opens in the general web page screen. If the entry is not found, the screen closes before any of
 * this is set up.
 */
package com.calmenia.biblevip.function.dictionary;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_web)
public class DictionaryDetailActivity extends BaseBibleActivity {

    @ViewInject(R.id.web_show)
    WebView webView;

    @ViewInject(R.id.top_title)
    TextView titleTV;

    @Event(value = {
            R.id.activity_back
    })
    private void onClick(View v){
        switch (v.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }
    /**
     * Name of the intent extra that carries the dictionary entry id.
     */
    public static String EXTRA_KEY = "extraText";

    /**
     * Can be called with any context; initWidget reads the entry id back from the extra.
     */
    public static   void start(Context context, String entryId){
        Intent intent = new Intent(context,DictionaryDetailActivity.class);
        intent.putExtra(EXTRA_KEY,entryId);
        context.startActivity(intent);
    }

    String entryId;

    @ViewInject(R.id.web_more_container)
    LinearLayout moreContainer;

    @ViewInject(R.id.web_progress)
    ProgressBar progressBar;


    Gson gson;
    BibleReadDao bibleReadDao;
    PublicWebTools webTools;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The shared web layout includes a more-actions row and a progress bar, and this screen
        // hides both.
        moreContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        entryId = getIntent().getStringExtra(EXTRA_KEY);

        gson = new Gson();
        bibleReadDao = new BibleReadDao();

        webTools = new PublicWebTools(this);

        // Looks the entry up in the dictionary chosen in preferences; null means there is no such
        // entry, and the screen closes at once.
        DictionaryHtmlDto dto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(),entryId);
        if(dto==null){
            finish();
            return;
        }
        titleTV.setText(dto.getTitle());
        String html = dto.getBody();

        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("title",dto.getTitle());
        firebaseUtils.doLogEvent("page_discover_dict_details");

        // The base URL points at the downloaded text folder, so relative resources in the entry
        // HTML resolve against local files.
        String textFileName= DownloadUtils.textTypeSave+"/";
        String baseUrl ="file://"+textFileName;
        // Font size follows easy-read mode: the simple size when the mode is on, the normal Bible
        // size otherwise.
        String infoFile = AppConstants.webAnnotationTextDetail(dto.getStyle(),html,dto.getScript(),PersonPre.isReadEasyMode()? PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());
        webView.loadDataWithBaseURL(baseUrl, infoFile, "text/html", "UTF-8",null);
        //要覆写点击事件
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bs parameter carries a JSON list of passages; if the parsed list is null or
                // empty, the tap is consumed and nothing opens.
                if(url.startsWith("bible://v2/openBible")){
                    Map<String,String> map = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> json2ArrayList = Tools.getJson2ArrayList(map.get("bs"),new TypeToken<List<WebJsonEntity>>(){}.getType());
                    if(json2ArrayList==null || json2ArrayList.isEmpty()){
                        return true;
                    }
                    webTools.doOpenBibleV2(json2ArrayList);

                }else if(url.contains("bible://openDict")){
                    Map<String,String> map = UrlParse.getUrlParams(url);
                    String dict = map.get("id");
                    // Opens a new dictionary screen on top of this one for the linked id.
                    start(mContext,dict);
                }else if(url.contains("bible://openBible")){
                    Map<String,String> map = UrlParse.getUrlParams(url);
                    // Falls back to the current reading Bible; the t parameter replaces it only
                    // when initDbNo accepts that value. bibleId is a field, so onCopy later reads
                    // whatever value the latest openBible link set.
                    bibleId =PersonPre.getReadingBibleId();
                    if(map.containsKey("t")){
                        if(bibleReadDao.initDbNo(map.get("t"))){
                            bibleId = map.get("t");
                        }
                    }
                    // Book and chapter are required; without them, or when no verses are found,
                    // the tap is consumed without showing anything.
                    if(!map.containsKey("b") || !map.containsKey("c")){
                        return true;
                    }
                    if(queryVerses(bibleId,map.get("b"),map.get("c"),map.get("v")).isEmpty()){
                        return true;
                    }
                    Alert_Dialog_WebBible dialog = new Alert_Dialog_WebBible(mContext, new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onCopy(ArrayList<VersesDto> versesDtoList) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> nos = new ArrayList<>();
                            List<Integer> vs = new ArrayList<>();
                            for(VersesDto v:versesDtoList){
                                // Builds one quoted key per selected verse, in the form
                                // 'verse_book_chapter_id', for getAllData to fetch the rows.
                                nos.add("'verse_"+map.get("b")+"_"+map.get("c")+"_"+v.getId()+"'");
                                vs.add(v.getId());
                            }

                            List dtos = bibleReadDao.getAllData(bibleId,nos);
                            // Rows and verse numbers are sorted separately, so the rendered text
                            // lists verses in order whatever order they were selected in.
                            Collections.sort(dtos);
                            Collections.sort(vs);
                            ScriptureCopyTemplate copyTemplate=null;
                            // A missing or unreadable saved copy template leaves copyTemplate
                            // null, and null is passed on to renderByMore as is.
                            try {
                                copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            String text = ScriptureCopyUtil.renderByMore(dtos,vs,
                                    bibleReadDao.getBibleAllName(bibleId),
                                    bibleReadDao.getBibleName(bibleId),copyTemplate);

                            cm.setText(text);
                            showTipsId(R.string.copy_success);
                        }

                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(mContext,map.get("b"),map.get("c"));
                        }
                    });
                    // Example: b=1, c=3, v=16 gives "<book name> 3:16"; without v the title is
                    // "<book name> 3".
                    String chapterTitle = "";
                    if(map.containsKey("v")){
                        chapterTitle= String.format("%s %s:%s",bibleReadDao.getBookName(bibleId,map.get("b")),map.get("c"),map.get("v"));
                    }else{
                        chapterTitle= String.format("%s %s",bibleReadDao.getBookName(bibleId,map.get("b")),map.get("c"));
                    }
                    // The verses are queried again here to fill the dialog.
                    dialog.setV1Data(chapterTitle,queryVerses(bibleId,map.get("b"),map.get("c"),map.get("v")));
                    dialog.show();
                }else{
                    // Returning true for every URL keeps the WebView itself from navigating, so
                    // each link is handled only by the branches above.
                    PublicWebActivity.startWithHasDown(DictionaryDetailActivity.this,url,false);
                }
                return true;
            }
        });
    }

    /**
     * Returns the verses of a book and chapter, limited to the verses named in no when it is
     * given; invalid input or any exception yields an empty list.
     */
    private List<VersesDto> queryVerses(String bibleId,String bookId,String chapter,String no){
        try {
            // A non-numeric book or chapter is rejected before parsing; a null id makes
            // isDigitsOnly throw, and the catch below turns that into an empty list.
            if(!TextUtils.isDigitsOnly(bookId) || !TextUtils.isDigitsOnly(chapter)){
                return new ArrayList<>();
            }
            // Empty book or chapter ids are rejected as well.
            if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapter)){
                return new ArrayList<>();
            }

            // With no verse parameter, the whole chapter is returned.
            if(TextUtils.isEmpty(no)){
                return  bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId),Integer.parseInt(chapter));
            }

            // If resetVerseText yields an empty string, the query is skipped and no verses are
            // returned.
            if(TextChangeUtils.resetVerseText(no).isEmpty()){
                return new ArrayList<>();
            }
            return bibleReadDao.getNoteVerseData(bibleId,bookId,chapter,TextChangeUtils.resetVerseText(no));
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Bible used by the most recent old-style Bible link; shared between the URL handler and the
     * dialog's copy callback.
     */
    String bibleId;
}
