/*
 * Shows a dictionary lookup as a stack of pages inside a ViewFlipper. The pages are a search page
 * listing matching entries, detail pages that render one entry's HTML in a WebView, and a web page
 * that runs the same keyword through a configured search engine with AgentWeb. setSerMessage
 * starts a new stack, searchEntries fills the list and reloads the web search, and tapping an
 * entry or calling showWebPage pushes a page, while goBack pops one. The page count in viewCount
 * and the webMode flag are shared by these calls, and depth and web-history changes go out through
 * OnShowBackListener. That listener must be set before setSerMessage, and setActivity before
 * detail links that open passages or copy verses are used.
 */
package com.calmenia.biblevip.test;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

public class DictionaryView extends LinearLayout {
    /**
     * Last keyword passed to searchEntries; the list adapter reads it while binding rows to color
     * the matching part of each title.
     */
    private String searchKeyword = "";
    private Context context;
    private LinearLayout webLayout;
    private LinearLayout errorLayout;
    private TextView leftTextView;
    private ViewFlipper viewFlipper;
    private AgentWeb agentWeb;
    /**
     * Set by setActivity; used for the copy tip, for launching the full chapter, and to build
     * PublicWebTools.
     */
    private HttpBaseActivity activity;
    private PublicWebTools webTools;
    private BibleReadDao bibleDao;
    /**
     * Toggled by the left text of the search bar; true while the list shows every entry instead of
     * the search results.
     */
    private boolean isEditMode;
    /**
     * Chosen per openBible link and kept in a field so the dialog's copy callback, which runs
     * later, reads the same translation.
     */
    private String bibleId;

    private View searchPageCache; // 搜索页缓存
    private RecyclerView historyRecycler;
    private MySearchEditText searchEditText;
    /**
     * Inflated once by getWebView; webPage holds the same view once bound and is the page pushed
     * by showWebPage.
     */
    private View webPageCache;
    private View webPage;

    private OnShowBackListener listener;
    CommonRecyclerAdapter adapter;
    ArrayList<DictionarySearchDto> mResultList = new ArrayList<>();
    /**
     * True only from showWebPage until the next popView or destroyViews; doUpdateVisitedHistory
     * reports history only while it is set.
     */
    private boolean webMode;
    /**
     * Last history state sent to the listener.
     */
    private boolean canGoBack;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    };//资源展示

    /**
     * Shared by each AgentWeb that loadSearchUrl builds, so back-state reports follow whichever
     * search page is current.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The history state is reported before the new URL loads and again once the history
            // updates while the web page is shown. The listener must be set before any web page
            // is shown.
            canGoBack = view.canGoBack();
            listener.onBackStateChanged(canGoBack);
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The search page also loads behind the list and entry pages, whose back control
            // it must not hide.
            if (!webMode)
                return;
            canGoBack = view.canGoBack();
            listener.onBackStateChanged(canGoBack);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };//资源加载


    private int viewCount; // 当前视图数

    /**
     * Delegates with a default style attribute of 0.
     */
    public DictionaryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Delegates with a default style resource of 0.
     */
    public DictionaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the dialog layout into this view first, so bindViews can find view_pages among its
     * children.
     */
    public DictionaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = getContext();
        inflater.inflate(R.layout.fragment_dialog_dictionary, this);
        // Used by openBible links for verse lookup, book names and copying.
        bibleDao = new BibleReadDao();
        bindViews();
    }

    /**
     * 绑定视图
     */
    public void bindViews() {
        viewFlipper = findViewById(R.id.view_pages);
        webPage = getWebView();
        webLayout = webPage.findViewById(R.id.layout_web);
        View vs = getSearchView();
        searchEditText = vs.findViewById(R.id.view_search);
        historyRecycler = vs.findViewById(R.id.recycler_history);
        errorLayout = vs.findViewById(R.id.layout_error);
    }

    public boolean isWebMode() {
        return webMode;
    }

    /**
     * agentWeb.back() tries to step back in the web history and returns false when there is
     * nothing to go back to. Only then is false reported here.
     */
    public void refreshBackState() {
        if (agentWeb != null && !agentWeb.back()) {
            canGoBack = false;
            listener.onBackStateChanged(canGoBack);
        }
    }

    /**
     * Resets the stack and destroys the current AgentWeb; the cached search and web layouts
     * survive and are reused by the next setSerMessage.
     */
    public void destroyViews() {
        webMode = false;
        viewCount = 0;
        viewFlipper.removeAllViews();
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onDestroy();
        agentWeb = null;
    }

    /**
     * Runs after showPrevious. Example: search page plus one detail page gives a count of 2; it
     * drops to 1 and removeViewAt(1) removes the detail page. When the count drops to 0, nothing
     * is removed.
     */
    private void popView() {
        webMode = false;
        viewCount--;
        if (viewCount > 0)
            viewFlipper.removeViewAt(viewCount);
    }

    /**
     * Pushes the cached web page and turns on webMode, so later history updates reach the
     * listener.
     */
    public void showWebPage() {
        webMode = true;
        showPage(webPage);
    }

    /**
     * Reports depth 1 before pushing a freshly built detail page for the entry key.
     */
    private void showEntry(String key) {
        listener.onDepthChanged(1);
        showPage(createDetailView(key));
    }

    /**
     * The first page is added without showNext or animation, so it is shown at once; later pages
     * slide in through showPage.
     */
    public void addPage(View page) {
        if (viewCount > 0) {
            showPage(page);
        } else {
            viewFlipper.addView(page);
            viewCount++;
            viewFlipper.setFlipInterval(0);
        }
    }

    /**
     * The page is added last and showNext advances one child, with the right-hand slide animations
     * set beforehand.
     */
    public void showPage(View page) {
        setRightAnimations();
        viewCount++;
        viewFlipper.addView(page);
        viewFlipper.showNext();
    }

    public void setActivity(HttpBaseActivity activity) {
        this.activity = activity;
        webTools = new PublicWebTools(activity);
    }

    public void setListener(OnShowBackListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new stack: any existing pages are destroyed, then the current dictionary is
     * searched, or its catalog is loaded when the message is empty.
     */
    public void setSerMessage(String message) {
        View vs;
        if (viewCount > 0) {
            destroyViews();
        }

        List<DictionarySearchDto> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(message))
            resultList.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), message));
        else
            resultList.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        // Exactly one match skips the list. Example: a message matching one entry opens its detail
        // page as the first page; two or more matches show the search page.
        if (resultList.size() == 1) {
            vs = createDetailView(resultList.get(0).getKey());
        } else {
            vs = getSearchView();
            // The search page is cached, so listeners set below replace the ones from an earlier
            // call.
            searchEditText = vs.findViewById(R.id.view_search);
            leftTextView = searchEditText.getTv_left();
            leftTextView.setVisibility(VISIBLE);
            searchEditText.setSearchClick(new MySearchEditText.SearchClick() {
                @Override
                public void onSearch(String s) {
                    searchEntries(s);
                }

                @Override
                public void onTextChanged() {

                }
            });
            // Leaving edit mode restores the results for the message this view was opened with,
            // not for the last typed keyword.
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEditMode) {
                        isEditMode = false;
                        leftTextView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
                        searchEntries(message);
                    } else {
                        isEditMode = true;
                        leftTextView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
                        loadAllEntries();
                    }
                }
            });
            searchEditText.initDayNight(PersonPre.getDark());
            historyRecycler = (RecyclerView) vs.findViewById(R.id.recycler_history);
            searchEntries(message);
        }
        // viewCount is 0 here after destroyViews or on first use, so addPage adds this as the
        // first page.
        addPage(vs);
    }

    /**
     * showPrevious runs before popView so the top page is no longer displayed when it is removed.
     * Example: three pages go to 2, depth 1; two pages go to 1, depth 0.
     */
    public void goBack() {
        setLeftAnimations();
        viewFlipper.showPrevious();
        popView();
        if (viewCount > 1)
            listener.onDepthChanged(1);
        else
            listener.onDepthChanged(0);

    }

    private void setLeftAnimations() {
        // 设置View进入屏幕时使用的动画
        viewFlipper.setInAnimation(context, R.anim.push_in_left);
        // 设置View退出屏幕时使用的动画
        viewFlipper.setOutAnimation(context, R.anim.push_out_left);

    }

    private void setRightAnimations() {
        //设置View进入屏幕时使用的动画
        viewFlipper.setInAnimation(context, R.anim.push_in_right);
        //设置View退出屏幕时使用的动画
        viewFlipper.setOutAnimation(context, R.anim.push_out_right);

    }

    /**
     * 创建词条详情视图
     */
    private View createDetailView(String key) {
        DictionaryHtmlDto dto = DictionaryDao.getInstance().detailDic(PersonPre.getDictionaryRead(), key);
        // Relative resources in the entry HTML resolve against the download directory.
        String b = "file://" + DownloadUtils.textTypeSave + "/";
        View vs = getDesList();
        WebView base_web = vs.findViewById(R.id.web_show);
        String detailMessage = dto.getBody();
        // Wraps the entry body with its style and script, using the easy-mode font size when that
        // mode is on.
        String newData2 = AppConstants.webAnnotationTextDetail(dto.getStyle(), detailMessage, dto.getScript(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        base_web.loadDataWithBaseURL(b, newData2, "text/html", "UTF-8", null);
        // Every link is consumed by returning true, so this WebView never navigates itself; each
        // scheme is handled below.
        base_web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bs parameter holds a JSON list of passages; a missing or empty list consumes
                // the link and does nothing.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> param = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> webJsonEntityList = Tools.getJson2ArrayList(param.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (webJsonEntityList == null || webJsonEntityList.isEmpty())
                        return true;
                    webTools.doOpenBibleV2(webJsonEntityList);
                } else if (url.contains("bible://openDict")) {
                    final String bookKey = UrlParse.getUrlParams(url).get("id");
                    View detailView = createDetailView(bookKey);
                    showPage(detailView);
                } else if (url.contains("bible://openBible")) {
                    final Map<String, String> params = UrlParse.getUrlParams(url);
                    //切换到指定译本
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t")) {
                        if (bibleDao.initDbNo(params.get("t"))) {
                            bibleId = params.get("t");
                        }
                    }
                    // Book and chapter are required; the verse is optional.
                    if (!params.containsKey("b") || !params.containsKey("c")) {
                        return true;
                    }
                    List<VersesDto> list = loadVerses(bibleId, params.get("b"), params.get("c"), params.get("v"));
                    if (list.isEmpty())
                        return true;
                    final Alert_Dialog_WebBible alertDialogWebBible = new Alert_Dialog_WebBible(getContext(), new Alert_Dialog_WebBible.WebBibleClickListener() {
                        @Override
                        public void onCopy(ArrayList<VersesDto> list) {
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            List<String> nnn = new ArrayList<>();
                            List<Integer> numbers = new ArrayList<>();
                            for (VersesDto dto : list) {
                                // Example: book 1, chapter 3 and verse id 16 give the quoted key
                                // 'verse_1_3_16' for the lookup.
                                nnn.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                                numbers.add(dto.getId());
                            }
                            List<VersesDto> data = bibleDao.getAllData(bibleId, nnn);
                            // Both lists are sorted so verses and their numbers line up in
                            // ascending order for rendering.
                            Collections.sort(data);
                            Collections.sort(numbers);
                            ScriptureCopyTemplate scriptureCopyTemplate = null;
                            // A saved template that fails to parse leaves it null, and rendering
                            // still runs with null.
                            try {
                                scriptureCopyTemplate = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cmb.setText(ScriptureCopyUtil.renderByMore(data, numbers, bibleDao.getBibleAllName(bibleId), bibleDao.getBibleName(bibleId), scriptureCopyTemplate));
                            activity.showTipsId(R.string.copy_success);
                        }

                        @Override
                        public void onShowAll() {
                            BibleAllActivity.start(activity, params.get("b"), params.get("c"));
                        }
                    });
                    String title;
                    // Example titles: book name plus "3:16" with a verse, or plus "3" for a whole
                    // chapter.
                    if (params.containsKey("v"))
                        title = String.format("%s %s:%s", bibleDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
                    else
                        title = String.format("%s %s", bibleDao.getBookName(bibleId, params.get("b")), params.get("c"));
                    alertDialogWebBible.setV1Data(title, loadVerses(bibleId, params.get("b"), params.get("c"), params.get("v")));
                    alertDialogWebBible.show();
                } else {
                    // Any other link opens in PublicWebActivity.
                    PublicWebActivity.startWithHasDown(getContext(), url, false);
                }
                return true;
            }
        });
        return vs;
    }

    /**
     * 加载全部结果
     */
    private void loadAllEntries() {
        List<DictionarySearchDto> resultList = DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), "");
        if (resultList.isEmpty()) {
            errorLayout.setVisibility(VISIBLE);
            historyRecycler.setVisibility(GONE);
        } else {
            errorLayout.setVisibility(GONE);
            historyRecycler.setVisibility(VISIBLE);
        }
        adapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), resultList, R.layout.item_dictionary_search) {
            @Override
            public void convert(final ViewHolder holder, final DictionarySearchDto dataBean, int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The last row hides its divider and shows the bottom spacer.
                if (position == getmDatas().size() - 1) {
                    line.setVisibility(GONE);
                    holder.setVisibility2(R.id.view_bottom, View.VISIBLE);
                } else {
                    line.setVisibility(VISIBLE);
                    holder.setVisibility2(R.id.view_bottom, View.GONE);
                }
                TextView viewById = holder.getView(R.id.dic_search_name);
                String title = dataBean.getTitle();
                FrameLayout frameLayout = holder.getView(R.id.title_container);
                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEntry(dataBean.getKey());
                    }
                });
                viewById.setText(title);
                int color = getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light);
                viewById.setTextColor(color);
            }

        };
        historyRecycler.setAdapter(adapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Returns a new detail layout on every call, with the current skin applied.
     */
    public View getDesList() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_diction_des, null);
        SkinManager.getInstance().injectSkin(view);
        return view;
    }

    //获取搜索视图
    public View getSearchView() {
        if (searchPageCache == null)
            searchPageCache = LayoutInflater.from(this.getContext()).inflate(R.layout.view_diction_search, null);
        SkinManager.getInstance().injectSkin(searchPageCache);
        return searchPageCache;
    }

    public View getWebView() {
        if (webPageCache == null)
            webPageCache = LayoutInflater.from(this.getContext()).inflate(R.layout.view_diction_web, null);
        SkinManager.getInstance().injectSkin(webPageCache);
        return webPageCache;
    }


    /**
     * Besides refreshing the list, it reloads the web search for the same keyword, so the web page
     * always matches the list.
     */
    private void searchEntries(String s) {
        searchKeyword = s;
        searchEditText.setEditText(s);
        leftTextView = searchEditText.getTv_left();
        leftTextView.setVisibility(VISIBLE);

        loadSearchUrl(s);
        List<DictionarySearchDto> resultList = new ArrayList<>();
        // An empty keyword shows the catalog instead of search results.
        if (!TextUtils.isEmpty(s))
            resultList.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), s));
        else
            resultList.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        if (resultList.isEmpty()) {
            errorLayout.setVisibility(VISIBLE);
            historyRecycler.setVisibility(GONE);
        } else {
            errorLayout.setVisibility(GONE);
            historyRecycler.setVisibility(VISIBLE);
        }
        adapter = new CommonRecyclerAdapter<DictionarySearchDto>(getContext(), resultList, R.layout.item_dictionary_search) {
            @Override
            public void convert(final ViewHolder holder, final DictionarySearchDto dataBean, int position) {
                View line = holder.getView(R.id.line);
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                if (position == getmDatas().size() - 1) {
                    line.setVisibility(GONE);
                    holder.setVisibility2(R.id.view_bottom, View.VISIBLE);
                } else {
                    line.setVisibility(VISIBLE);
                    holder.setVisibility2(R.id.view_bottom, View.GONE);
                }
                TextView viewById = holder.getView(R.id.dic_search_name);
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.select_white : R.color.read_main_red);
                String title = dataBean.getTitle();
                // The base color covers the whole title. The keyword color covers only its first
                // occurrence; a title found without the keyword as typed (another letter case, or
                // a space the search trims) keeps the base color. Exceptions thrown while building
                // the spans are caught.
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder(title);
                    ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    builder.setSpan(span1, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    // Example: title "Jerusalem" with keyword "salem" gives indexOf 4, so the
                    // keyword color covers characters 4 to 9.
                    if (title.contains(searchKeyword))
                        builder.setSpan(span, title.indexOf(searchKeyword), title.indexOf(searchKeyword) + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewById.setText(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FrameLayout frameLayout = holder.getView(R.id.title_container);
                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEntry(dataBean.getKey());
                    }
                });

            }

        };
        historyRecycler.setAdapter(adapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * 按书卷、章、节查询经文，参数无效时返回空列表
     */
    private List<VersesDto> loadVerses(String bibleId, String book, String chapter, String verse) {
        try {
            if (TextUtils.isDigitsOnly(book) && TextUtils.isDigitsOnly(chapter) && !TextUtils.isEmpty(book) && !TextUtils.isEmpty(chapter)) {
                if (TextUtils.isEmpty(verse))
                    return bibleDao.getVerse(bibleId, Integer.parseInt(book), Integer.parseInt(chapter));
                if (TextChangeUtils.resetVerseText(verse).isEmpty())
                    return new ArrayList<>();
                return bibleDao.getNoteVerseData(bibleId, book, chapter, TextChangeUtils.resetVerseText(verse));
            }
            return new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * onDepthChanged gets 1 when a detail page is pushed or more than one page remains after
     * goBack, and 0 otherwise; onBackStateChanged carries the web history state.
     */
    public interface OnShowBackListener {
        void onDepthChanged(int depth);

        void onBackStateChanged(boolean state);
    }

    /**
     * Destroys the previous AgentWeb and clears its container before building a new one, so only
     * one search page ever loads. The view's context must be an HttpBaseActivity for the casts
     * below; -1 and -2 are match_parent width and wrap_content height.
     */
    private void loadSearchUrl(String key) {
        if (webPage == null) {
            webPage = getWebView();
            webLayout = webPage.findViewById(R.id.layout_web);
        }
        // The URL comes from the user's search engine setting combined with the keyword.
        String url = TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), key);
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onDestroy();
        webLayout.removeAllViews();
        agentWeb = AgentWeb.with((HttpBaseActivity) getContext())
                .setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -2))
                .useDefaultIndicator()
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout((HttpBaseActivity) getContext()))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url);//传入要打开的url
    }
}
