/*
 * Runs a dictionary panel as a stack of pages in a ViewFlipper: a list of matching entries, entry
 * pages rendered in WebViews, and a web search page hosted by AgentWeb. search() clears the stack,
 * queries DictionaryDao, and then either opens the single match directly or shows the list.
 * Tapping a row or an entry link pushes a page, and popView pops one. pageCount must change in
 * step with every view added to or removed from the flipper. Back-navigation and tab state go out
 * through OnShowBackListener, which is called without null checks, so it has to be set before any
 * page is used.
 */
package com.calmenia.biblevip.test;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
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
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.biblevip.view.WebLayout;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.DictionarySearchDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DictionaryFragment extends BaseFragment {
    public Context context;
    public ViewFlipper viewFlipper;
    /**
     * Count of pages added through showView and pushView and taken off by removePage, so index
     * pageCount - 1 is the top child; reset sets it back to 0.
     */
    public int pageCount;
    /**
     * Cached web search page, created in onCreateView and pushed by showHome; removePage compares
     * against it by identity to know when the web page leaves the stack.
     */
    public View webLayout;
    /**
     * Both caches are inflated once and reused across searches, so only one instance of each page
     * exists.
     */
    public View webViewCache;
    public View searchViewCache;
    public AgentWeb agentWeb;
    /**
     * True while webLayout is on the stack; showHome checks it so the web page is never pushed
     * twice.
     */
    public boolean homeShown = false;
    /**
     * Receives back-state and tab changes; every call site uses it directly.
     */
    public OnShowBackListener onShowBackListener;
    public boolean canGoBack;
    public LinearLayout webContainer;

    public CommonRecyclerAdapter adapter;
    public RecyclerView historyRecycler;
    public MySearchEditText searchEditText;
    public LinearLayout errorLayout;
    public BibleReadDao bibleReadDao;
    public PublicWebTools publicWebTools;
    public ArrayList<DictionarySearchDto> Searchlist = new ArrayList<>();
    /**
     * Written when an openBible link is handled and read later by the dialog's copy callback, so
     * it holds the Bible of the most recent link.
     */
    public String bibleId;
    /**
     * True while the left text view has switched the list to the full catalog, false while it
     * shows search results.
     */
    public boolean toggleState;
    public String searchKeyword;
    public TextView leftTextView;

    /**
     * Only forwards titles to the default handling; it is handed to AgentWeb in loadSearchUrl.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Attached to the AgentWeb search page only; entry pages get their own client in
     * buildDetailView.
     */
    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIco) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Read when a link is followed, before the new page enters the history, so the value
            // describes the history as it was before this click.
            canGoBack = webView.canGoBack();
            onShowBackListener.onCanGoBackChanged(canGoBack);
            // The decision to load is left to the base client that AgentWeb supplies.
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // Reported again once the history has updated, while the web page is shown; it also
            // loads behind the list and entry pages, whose back control it must not hide.
            if (!homeShown)
                return;
            canGoBack = webView.canGoBack();
            onShowBackListener.onCanGoBackChanged(canGoBack);
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        View inflate = View.inflate(getContext(), R.layout.fragment_dialog_dictionary, null);

        // Requires the host activity to be an HttpBaseActivity; any other host fails with
        // ClassCastException here.
        publicWebTools = new PublicWebTools(((HttpBaseActivity) getActivity()));
        viewFlipper = inflate.findViewById(R.id.view_pages);
        bibleReadDao = new BibleReadDao();
        context = getContext();
        // The web and search pages are inflated now so that later searches and showHome reuse
        // them. The search field, list and error view references come from the cached search view.
        webLayout = getWebView();
        webContainer = webLayout.findViewById(R.id.layout_web);
        View v = getSearchView();
        searchEditText = v.findViewById(R.id.view_search);
        historyRecycler = v.findViewById(R.id.recycler_history);
        errorLayout = v.findViewById(R.id.layout_error);
        return inflate;
    }

    /**
     * Not cached: each entry page gets a new view, so several entries can sit on the stack at the
     * same time.
     */
    public View createDescView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_des, null);
        SkinManager.getInstance().injectSkin(view);
        return view;
    }

    /**
     * The skin is applied on every call, so the cached view picks up a theme change made after it
     * was inflated.
     */
    public View getSearchView() {
        if (searchViewCache == null)
            searchViewCache = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_search, null);
        SkinManager.getInstance().injectSkin(searchViewCache);
        return searchViewCache;
    }

    public View getWebView() {
        if (webViewCache == null)
            webViewCache = LayoutInflater.from(getContext()).inflate(R.layout.view_diction_web, null);
        SkinManager.getInstance().injectSkin(webViewCache);
        return webViewCache;
    }

    public final View buildDetailView(String key) {
        // Looks up the entry by key in the dictionary chosen in preferences; the result is used
        // without a null check.
        DictionaryHtmlDto dictionaryHtmlDto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(), key);
        // Base URL points at the downloaded text folder, so relative resources referenced by the
        // entry HTML load from there.
        String url = "file://" + DownloadUtils.textTypeSave + "/";
        // Font size follows the easy-reading setting, using the matching saved size.
        int fontSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        String html = AppConstants.webAnnotationTextDetail(dictionaryHtmlDto.getStyle(),
                dictionaryHtmlDto.getBody(), dictionaryHtmlDto.getScript(), fontSize);
        View desView = createDescView();
        WebView webShow = desView.findViewById(R.id.web_show);
        webShow.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        // Links inside a dictionary entry open Bible passages, other entries or a web page
        webShow.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The bs parameter holds a JSON array of WebJsonEntity; a null or empty parse
                // result consumes the link without opening anything.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> param = UrlParse.getUrlParams(url);
                    String data = param.get("bs");
                    List<WebJsonEntity> result = Tools.getJson2ArrayList(data,
                            new TypeToken<List<WebJsonEntity>>() {
                            }.getType());
                    if (result == null || result.isEmpty()) return true;
                    publicWebTools.doOpenBibleV2(result);
                } else if (url.contains("bible://openDict")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    String dictKey = params.get("id");
                    View dictDesView = buildDetailView(dictKey);
                    pushView(dictDesView);
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    // Defaults to the Bible being read; t replaces it only when initDbNo accepts
                    // that id.
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t"))
                        if (bibleReadDao.initDbNo(params.get("t")))
                            bibleId = params.get("t");
                    // Book and chapter are both required; without them the link is consumed and
                    // nothing is shown.
                    if (!params.containsKey("b") || !params.containsKey("c"))
                        return true;

                    // v is optional. When it is absent, queryVerses returns the whole chapter.
                    List<VersesDto> data = queryVerses(bibleId, params.get("b"),
                            params.get("c"), params.get("v"));
                    if (data.isEmpty()) return true;
                    Alert_Dialog_WebBible dialogWebBible = new Alert_Dialog_WebBible(getContext(),
                            new Alert_Dialog_WebBible.WebBibleClickListener() {
                                @Override
                                public void onCopy(ArrayList<VersesDto> copyVerse) {
                                    ClipboardManager copy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    List<String> vIds = new ArrayList<>();
                                    List<Integer> cIds = new ArrayList<>();
                                    for (VersesDto versesDto : copyVerse) {
                                        vIds.add("'verse_" + params.get("b") + "_"
                                                + params.get("c") + "_" + versesDto.getId() + "'");
                                        cIds.add(versesDto.getId());
                                    }
                                    List<VersesDto> s = bibleReadDao.getAllData(bibleId, vIds);
                                    Collections.sort(s);
                                    Collections.sort(cIds);
                                    ScriptureCopyTemplate template = null;
                                    try {
                                        // If the saved template fails to parse, template stays
                                        // null and is passed to renderByMore as null.
                                        template = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String content = ScriptureCopyUtil.renderByMore(s, cIds, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), template);
                                    copy.setText(content);
                                    showTips(R.string.copy_success);
                                }

                                @Override
                                public void onShowAll() {
                                    BibleAllActivity.start(getContext(), params.get("b"),
                                            params.get("c"));
                                    onShowBackListener.onTabChanged(2);
                                }
                            });
                    // With v present the title reads "<book> 3:16" for c=3 and v=16; without it,
                    // "<book> 3".
                    String vTitle = params.containsKey("v") ?
                            String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")),
                                    params.get("c"), params.get("v")) :
                            String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")),
                                    params.get("c"));
                    dialogWebBible.setV1Data(vTitle, data);
                    dialogWebBible.show();
                } else {
                    // Any other URL opens in PublicWebActivity instead of inside the entry page.
                    PublicWebActivity.startWithHasDown(getContext(), url, false);
                }
                // Returning true for every URL keeps the entry WebView from navigating away on its
                // own.
                return true;
            }
        });
        return desView;
    }

    /**
     * Lists whatever searchDic returns for an empty keyword and replaces the adapter.
     * showSearchResults, by contrast, uses getCatalog for an empty keyword.
     */
    public final void showCatalog() {
        List<DictionarySearchDto> list = DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(),
                "");
        if (list.isEmpty()) {
            errorLayout.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.VISIBLE);
        }
        adapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), list
                , R.layout.item_dictionary_search) {
            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, final int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The last row hides its divider and shows the bottom spacer instead.
                if (position == getmDatas().size() - 1) {
                    line.setVisibility(View.GONE);
                    holder.setVisibility2(R.id.view_bottom, View.VISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    holder.setVisibility2(R.id.view_bottom, View.GONE);
                }
                TextView tv1 = holder.getView(R.id.dic_search_name);
                final String s = item.getTitle();
                FrameLayout frameLayout = holder.getView(R.id.title_container);
                // The listener is set on every bind because holders are recycled; it captures the
                // item bound this time.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(item.getKey());
                    }
                });
                tv1.setText(s);

                tv1.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            }
        };
        historyRecycler.setAdapter(adapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Also reloads the web search page for the same keyword, so the web page and the list always
     * match the last search.
     */
    public final void showSearchResults(final String s) {
        searchKeyword = s;
        searchEditText.setEditText(s);
        leftTextView = searchEditText.getTv_left();
        leftTextView.setVisibility(View.VISIBLE);
        loadSearchUrl(s);
        List<DictionarySearchDto> list = new ArrayList<>();

        // An empty keyword lists the catalog instead of running a search.
        if (!TextUtils.isEmpty(s)) {
            list.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), s));
        } else {
            list.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }

        if (list.isEmpty()) {
            errorLayout.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.VISIBLE);
        }
        adapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), list
                , R.layout.item_dictionary_search) {
            @Override
            public void convert(ViewHolder holder, final DictionarySearchDto item, final int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                if (position == getmDatas().size() - 1) {
                    line.setVisibility(View.GONE);
                    holder.setVisibility2(R.id.view_bottom, View.VISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    holder.setVisibility2(R.id.view_bottom, View.GONE);
                }
                TextView tv1 = holder.getView(R.id.dic_search_name);
                // Highlight colour for the keyword depends on dark mode.
                int tempColor = PersonPre.getDark() ? mContext.getResources().getColor(R.color.select_white) : mContext.getResources().getColor(R.color.read_main_red);
                String allTitle = item.getTitle();
                // Highlight the searched keyword inside the title
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allTitle);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, allTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the first occurrence of the keyword is recoloured. The whole-title span is
                // set first, so this span overrides it on its range. For title "Abraham" and
                // keyword "ham", indexOf gives 4 and the span covers 4 to 7. A title found without
                // the keyword as typed (another letter case, or a space the search trims) is not
                // recoloured.
                if (allTitle.contains(s))
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(tempColor), allTitle.indexOf(s), allTitle.indexOf(s) + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv1.setText(spannableStringBuilder);

                FrameLayout frameLayout = holder.getView(R.id.title_container);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(item.getKey());
                    }
                });
            }
        };
        historyRecycler.setAdapter(adapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public final List<VersesDto> queryVerses(String bibleId, String book, String chapter, String vs) {
        try {
            // isDigitsOnly returns true for an empty string, which is why the emptiness checks are
            // needed. A null book or chapter throws inside isDigitsOnly and ends in the catch,
            // which returns an empty list.
            if (TextUtils.isDigitsOnly(book) && TextUtils.isDigitsOnly(chapter)
                    && !TextUtils.isEmpty(book) && !TextUtils.isEmpty(chapter)) {
            } else {
                return new ArrayList<>();
            }
            // Without a verse part, the whole chapter is returned.
            if (TextUtils.isEmpty(vs))
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
            else {
                // The verse text is normalised first, and an empty result means there are no
                // verses to fetch.
                if (TextChangeUtils.resetVerseText(vs).isEmpty())
                    return new ArrayList<>();
                return bibleReadDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(vs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Destroys the previous AgentWeb and empties its container before building a new one, so only
     * one search page is ever live.
     */
    public final void loadSearchUrl(String s) {
        if (webLayout == null) {
            webLayout = getWebView();
            webContainer = webLayout.findViewById(R.id.layout_web);
        }
        if (agentWeb != null) agentWeb.getWebLifeCycle().onDestroy();
        webContainer.removeAllViews();

        String engineUrl = PersonPre.getSearchEngineUrl();
        // The address comes from the saved search-engine setting combined with the keyword.
        String urlAdress = TextChangeUtils.getSearchUrl(engineUrl, s);
        agentWeb = AgentWeb.with(((HttpBaseActivity) getContext()))
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -2))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(((HttpBaseActivity) getContext())))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl().createAgentWeb().ready().go(urlAdress);
    }

    public boolean isHomeShown() {
        return homeShown;
    }

    /**
     * When back() reports it handled the step, nothing changes; otherwise the web history is
     * treated as exhausted and the back control is reported hidden.
     */
    public void checkCanGoBack() {
        if (agentWeb == null) return;
        if (agentWeb.back()) {
            return;
        }
        canGoBack = false;
        onShowBackListener.onCanGoBackChanged(false);
    }

    /**
     * Empties the stack and destroys the web page, but webLayout stays cached so it can be pushed
     * again. toggleState is not cleared.
     */
    public void reset() {
        homeShown = false;
        pageCount = 0;
        viewFlipper.removeAllViews();
        if (agentWeb != null) agentWeb.getWebLifeCycle().onDestroy();
        agentWeb = null;
    }

    /**
     * pageCount is decremented before it is used as an index, so it points at the top child. For
     * example, with 3 pages the count becomes 2 and index 2 is removed. Nothing is removed once
     * the count reaches 0, so the first page stays. homeShown clears only when the page removed
     * is the web page, which otherwise stays in the flipper.
     */
    public final void removePage() {
        // Index pageCount - 1 is checked before the decrement, which makes it the current top
        // child.
        if (pageCount > 1 && viewFlipper.getChildAt(pageCount - 1) == webLayout)
            homeShown = false;
        --pageCount;
        if (pageCount > 0)
            viewFlipper.removeViewAt(pageCount);
    }

    public void setOnShowBackListener(OnShowBackListener onShowBackListener) {
        this.onShowBackListener = onShowBackListener;
    }

    /**
     * onTabChanged is given 1 for a deeper page, 0 when one page remains and 2 after opening a
     * full chapter.
     */
    public interface OnShowBackListener {
        void onCanGoBackChanged(boolean show);

        void onTabChanged(int index);
    }

    public void search(String key) {
        View newView = null;
        // The reset must come before showView. getSearchView returns the same cached view each
        // time, and it may still be inside the flipper. Adding a view that already has a parent
        // throws IllegalStateException, so the flipper is cleared first. It also comes before the
        // search, which builds the web search page that the reset would destroy.
        if (pageCount > 0) {
            reset();
        }
        List<DictionarySearchDto> list = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            list.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), key));
        } else {
            list.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        // Exactly one match skips the list and opens that entry directly. Zero matches still show
        // the list page, with the error view visible.
        if (list.size() == 1) {
            newView = buildDetailView(list.get(0).getKey());
        } else {
            newView = getSearchView();
            searchEditText = newView.findViewById(R.id.view_search);
            // The listener is set again on each search; because the view is cached, it replaces
            // the earlier one.
            searchEditText.setSearchClick(new MySearchEditText.SearchClick() {
                @Override
                public void onSearch(String s) {
                    showSearchResults(s);
                }

                @Override
                public void onTextChanged() {

                }
            });
            searchEditText.initDayNight(PersonPre.getDark());
            leftTextView = searchEditText.getTv_left();
            leftTextView.setVisibility(View.VISIBLE);
            // Switches between the full catalog and the results for the key passed to search, not
            // for text typed later. The first tap shows the catalog in red, and the next tap
            // restores those results.
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleState) {
                        toggleState = false;
                        leftTextView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
                        showSearchResults(key);
                    } else {
                        toggleState = true;
                        leftTextView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
                        showCatalog();
                    }
                }
            });
            // Finds the same RecyclerView as onCreateView, since the search view is cached.
            historyRecycler = newView.findViewById(R.id.recycler_history);
            showSearchResults(key);
        }
        showView(newView);
    }

    /**
     * Pushes the web page built by loadSearchUrl, at most once until removePage or reset clears
     * homeShown.
     */
    public void showHome() {
        if (!homeShown) {
            homeShown = true;
            pushView(webLayout);
        }
    }

    /**
     * Reports tab 1 before pushing, so the caller switches to the deeper-page state.
     */
    public final void openDetail(String id) {
        onShowBackListener.onTabChanged(1);
        View detailView = buildDetailView(id);
        pushView(detailView);
    }

    /**
     * The first page is added without animation or showNext, because a flipper with one child
     * already displays it; every later page is pushed.
     */
    public void showView(View child) {
        if (pageCount > 0) {
            pushView(child);
        } else {
            viewFlipper.addView(child);
            ++pageCount;
            viewFlipper.setFlipInterval(0);
        }
    }

    /**
     * Animations are set before showNext so the new page slides in from the right. The added child
     * becomes the last index, and showNext moves the display onto it.
     */
    public void pushView(View child) {
        setRightAnimation();
        ++pageCount;
        viewFlipper.addView(child);
        viewFlipper.showNext();
    }

    /**
     * Flips back first, then removes the old top. For example, with 3 pages, showPrevious displays
     * index 1, removePage drops index 2 and the count becomes 2, so tab 1 is reported.
     */
    public void popView() {
        setLeftAnimation();
        viewFlipper.showPrevious();
        removePage();
        if (pageCount > 1)
            onShowBackListener.onTabChanged(1);
        else
            onShowBackListener.onTabChanged(0);
    }

    /**
     * Left animations are set before showPrevious in popView.
     */
    public final void setLeftAnimation() {
        viewFlipper.setInAnimation(context, R.anim.push_in_left);
        viewFlipper.setOutAnimation(context, R.anim.push_out_left);
    }

    /**
     * Right animations are set before showNext in pushView.
     */
    public final void setRightAnimation() {
        viewFlipper.setInAnimation(context, R.anim.push_in_right);
        viewFlipper.setOutAnimation(context, R.anim.push_out_right);
    }
}
