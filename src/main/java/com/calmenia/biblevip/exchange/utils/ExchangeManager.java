/*
 * Carries requests from a page shown in a WebView to local Bible data and per-user preference
 * records. Each handler splits a URL's query into parameters with UrlParse and returns early when
 * a required key is absent. It then does one of three things: reads verses through BibleReadDao
 * and hands them back to page JavaScript, stores an id through PersonalPre, or opens a verse
 * dialog. The shared instance and its lazily built BibleReadDao are reused across calls, while
 * context and webView are replaced by whoever called getInstance last.
 */
package com.calmenia.biblevip.exchange.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.dto.exchange.ExchangeContentDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExchangeManager {
    public static ExchangeManager instance;

    public Context context;

    /**
     * Null until getBibleReadDao first runs, so code in this class reads it through that accessor.
     */
    public BibleReadDao bibleReadDao;

    public WebView webView;

    public Gson gson = new Gson();

    public ExchangeManager(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Creates the shared instance on the first call only; later arguments never reach the
     * constructor.
     */
    public static ExchangeManager getInstance(Context context, WebView webView) {
        if (instance == null) {
            synchronized (ExchangeManager.class) {
                if (instance == null) {
                    instance = new ExchangeManager(context, webView);
                }
            }
        }
        // Rebinding on every call means toasts and dialogs use the context of the most recent
        // caller, not the first.
        instance.context = context;
        instance.webView = webView;
        return instance;
    }

    /**
     * Turns the JSON array in "bible" into verse keys, fetches their text from the translation
     * named by the first entry, and calls the page function named in "callback" with the result.
     * Any exception in parsing or lookup is printed and swallowed, so the page then gets no
     * callback at all.
     */
    public void loadVersesToWeb(String url, WebView webView) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("bible")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        String callback = params.get("callback");
        // The callback name is pasted straight into a javascript: URL, so only an identifier or
        // dotted path such as "app.onVerses" passes; "f();g" fails the pattern and stops here.
        if (callback == null || !callback.matches("[A-Za-z_$][\\w$.]*")) {
            return;
        }
        String bible = params.get("bible");
        if (TextUtils.isEmpty(bible)) {
            return;
        }
        try {
            BibleGetContentDto[] bibleGetContentDtos = gson.fromJson(bible, BibleGetContentDto[].class);
            List<BibleGetContentDto> bibleGetContentDtoList = new ArrayList<>(Arrays.asList(bibleGetContentDtos));
            if (bibleGetContentDtoList.isEmpty()) {
                return;
            }
            // Every entry is looked up in the first entry's translation, and nothing is sent if
            // that translation is not present locally.
            String t = bibleGetContentDtoList.get(0).getT();
            if (!getBibleReadDao().hasBible(t)) {
                return;
            }
            // Quoted keys of the form 'verse_book_chapter_verse'
            List<String> keys = new ArrayList<>();
            for (BibleGetContentDto bibleGetContentDto : bibleGetContentDtoList) {
                // A plain verse number gives one key, e.g. b=1, c=2, v=5 gives 'verse_1_2_5'; any
                // other text is expanded by TextChangeUtils.resetVerseText into numbers, one key
                // each.
                if (TextUtils.isDigitsOnly(bibleGetContentDto.getV())) {
                    keys.add("'verse_" + bibleGetContentDto.getB() + "_" + bibleGetContentDto.getC() + "_" + bibleGetContentDto.getV() + "'");
                } else {
                    List<Integer> vs = new ArrayList<>(TextChangeUtils.resetVerseText(bibleGetContentDto.getV()));
                    for (Integer v : vs) {
                        keys.add("'verse_" + bibleGetContentDto.getB() + "_" + bibleGetContentDto.getC() + "_" + v + "'");
                    }
                }
            }
            List<ExchangeContentDto> data = getBibleReadDao().getVerseKeyData(t, keys);
            // The list is encoded to JSON and that string is encoded again, so the page function
            // receives a quoted JSON string it must parse, not an object literal.
            String value=gson.toJson(data);
            webView.loadUrl(String.format("javascript:%s(%s)", callback, gson.toJson(value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs a signed-in user and both "id" and "callback", though the callback is not used here.
     * The id goes through Long.parseLong, so "007" is stored as "7"; a non-numeric id throws
     * NumberFormatException out of this method.
     */
    public void handleCommentLike(String url, UserDto userDto) {
        if (userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateCommentLike(String.valueOf(Long.parseLong(params.get("id"))));
    }

    /**
     * Same checks and id normalisation as handleCommentLike, recorded as an idea like.
     */
    public void handleIdeaLike(String url, UserDto userDto) {
        if (userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateIdeaLike(String.valueOf(Long.parseLong(params.get("id"))));
    }

    /**
     * From here the handlers skip the user check unless they take a UserDto; each still needs "id"
     * and "callback" and stores the parsed id through its own PersonalPre method.
     */
    public void handleIdeaCollect(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateIdeaCollectList(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handleTroubleCollect(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateTroubleCollectList(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handleUserHasPray(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateUserHasPray(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handleTroubleCommentPraise(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateTroubleCommentPraiseList(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handlePrayPraiseList(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updatePrayPraiseList(String.valueOf(Long.parseLong(params.get("id"))));
    }

    /**
     * One of the handlers that requires a user, like the two like handlers.
     */
    public void handleIntercedeBox(String url, UserDto userDto) {
        if (userDto == null) {
            return;
        }
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateIntercedeBox(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handleUserHasPrayPraise(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateUserHasPrayPraise(String.valueOf(Long.parseLong(params.get("id"))));
    }

    public void handleTroubleRight(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        if (!params.containsKey("id")) {
            return;
        }
        if (!params.containsKey("callback")) {
            return;
        }
        PersonalPre.updateTroubleRightList(String.valueOf(Long.parseLong(params.get("id"))));
    }
    /**
     * Builds the DAO on first use; every verse lookup in this class goes through this method.
     */
    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    /**
     * Opens a dialog for the passage in "b", "c" and optional "v". The translation from "t" is
     * used only when initDbNo accepts it, otherwise the user's current reading Bible is used. A
     * toast is shown instead when the query finds no verses.
     */
    public void showBibleLink(String url) {
        Map<String, String> params = UrlParse.getUrlParams(url);
        String bibleId = PersonPre.getReadingBibleId();
        if (params.containsKey("t")) {
            String bible = params.get("t");
            if (getBibleReadDao().initDbNo(bible)) {
                bibleId = params.get("t");
            }
        }
        if (!params.containsKey("b")) {
            return;
        }
        if (!params.containsKey("c")) {
            return;
        }
        List<VersesDto> versesDtoList = queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
        if (versesDtoList.isEmpty()) {
            showToast(context.getString(R.string.bible_link_wrong));
            return;
        }
        String v1;
        // Builds the dialog title, e.g. book name plus c=3, v=16 gives "<book> 3:16", and without
        // "v" just "<book> 3".
        if (params.containsKey("v")) {
            v1 = String.format("%s %s:%s", getBibleReadDao().getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
        } else {
            v1 = String.format("%s %s", getBibleReadDao().getBookName(bibleId, params.get("b")), params.get("c"));
        }
        List<VersesDto> versesDtos = queryVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
        // Held in a final local so the anonymous listener can capture the translation chosen
        // above.
        final String linkedId = bibleId;
        Alert_Dialog_WebBible dialog = new Alert_Dialog_WebBible(context, new Alert_Dialog_WebBible.WebBibleClickListener() {
            @Override
            public void onShowAll() {
                // Opens the full chapter by book and chapter only; the translation chosen above is
                // not passed on.
                BibleAllActivity.start(context, params.get("b"), params.get("c"));
            }

            @Override
            public void onCopy(ArrayList<VersesDto> select) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> keys = new ArrayList<>();
                List<Integer> versesNums = new ArrayList<>();
                for (VersesDto verse : select) {
                    // Keys use the same quoted 'verse_book_chapter_verse' form as loadVersesToWeb,
                    // built from the verse ids picked in the dialog.
                    keys.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + verse.getId() + "'");
                    versesNums.add(verse.getId());
                }
                List<VersesDto> exchangeContentDtos = getBibleReadDao().getAllData(linkedId, keys);
                // Both lists are sorted so the copied text follows verse order whatever order the
                // verses were picked in.
                Collections.sort(exchangeContentDtos);
                Collections.sort(versesNums);
                ScriptureCopyTemplate template = null;
                // If the saved template does not parse, template stays null and is passed on as
                // null.
                try {
                    template = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmb.setText(ScriptureCopyUtil.renderByMore(exchangeContentDtos, versesNums, getBibleReadDao().getBibleAllName(linkedId), getBibleReadDao().getBibleName(linkedId), template));
                Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setV1Data(v1, versesDtos);
        dialog.show();
    }

    /**
     * Book and chapter must be non-empty strings of digits, or an empty list comes back. An empty
     * verse string returns the whole chapter through getVerse. Otherwise the verse text must
     * expand to at least one number, which goes to getNoteVerseData.
     */
    public final List<VersesDto> queryVerses(String id, String b, String c, String v) {
        if (TextUtils.isEmpty(b) || !TextUtils.isDigitsOnly(b)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(c) || !TextUtils.isDigitsOnly(c)) {
            return new ArrayList<>();
        }
        if (TextUtils.isEmpty(v)) {
            return getBibleReadDao().getVerse(id, Integer.parseInt(b), Integer.parseInt(c));
        } else {
            if (TextChangeUtils.resetVerseText(v).isEmpty()) {
                return new ArrayList<>();
            }
            return getBibleReadDao().getNoteVerseData(id, b, c, TextChangeUtils.resetVerseText(v));
        }
    }

    public final void showToast(String msg) {
        ToastUtil.showMessage(context, msg);
    }
}
