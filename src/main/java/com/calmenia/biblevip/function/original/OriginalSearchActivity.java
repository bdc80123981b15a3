/*
 * Searches the original-language Bible text by keyword or Strong number, and also offers a
 * dictionary mode whose results carry Strong ids and open OriginalPointActivity. initWidget
 * creates the Gson instance and the DAO, loads the book-name index file for the current original
 * from disk, wires the search box and keyboard listener, and then initData attaches the adapters
 * and the history list. Every search runs through searchCurrentText or searchText into
 * OriginalDao. Word mode scopes the search with catalogIds, and dictionary mode scopes it with
 * oldTestamentFilter. Each mode keeps its own saved history, and tapping a word result either
 * opens a verse screen or returns the result to the caller.
 */
package com.calmenia.biblevip.function.original;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.function.plan.adapter.DicSearchAdapter;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.home.adapter.SearchHistoryAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 原文检索
 */
@ContentView(R.layout.activity_original_search)
@SuppressLint("NonConstantResourceId")
public class OriginalSearchActivity extends BaseBibleActivity {

    /**
     * Boolean extra. start() sets it to true, and initWidget copies it into returnResult, which
     * decides what tapping a word-search result does.
     */
    public static String EXTRA_SEARCH = "extraSearch";
    /**
     * Optional query string. When it is present, initWidget puts it in the search box and runs it
     * once the adapters exist.
     */
    public static String EXTRA_SEARCH_TEXT = "extraSearchText";

    /**
     * Scope buttons. When one is chosen, the click handler and onActivityResult deselect the
     * others.
     */
    @ViewInject(R.id.all_book_select)
    public TextView allBookSelect;
    @ViewInject(R.id.old_t)
    public TextView oldTestButton;
    @ViewInject(R.id.new_t)
    public TextView newTestButton;
    @ViewInject(R.id.point_book)
    public TextView pointBook;
    @ViewInject(R.id.search_history_list)
    public ListView searchHistoryList;
    @ViewInject(R.id.search_container)
    public FrameLayout searchContainer;
    @ViewInject(R.id.search_list)
    public ListView searchList;
    @ViewInject(R.id.none_show)
    public TextView noneShow;
    @ViewInject(R.id.dictionary_search)
    public TextView dictionarySearch;
    @ViewInject(R.id.top_title)
    public TextView topTitle;

    @ViewInject(R.id.input_in)
    public FrameLayout inputIn;
    @ViewInject(R.id.input_search)
    public ImageView inputSearch;
    @ViewInject(R.id.all_back)
    public FrameLayout allBack;
    @ViewInject(R.id.view_search)
    public MySearchEditText searchEdit;

    public SearchHistoryAdapter searchHistoryAdapter;
    public OriginalSearchAdapter originalSearchAdapter;
    public DicSearchAdapter dicSearchAdapter;
    /**
     * Instant-search flag, restored from PersonPre. While it is on, every text change runs
     * searchText, and closing the keyboard records the typed text in history.
     */
    public boolean searchInput;
    public Gson gson;
    /**
     * Result-count label inside the header view that initData adds to searchList. It stays null
     * until initData runs.
     */
    public TextView searchResultText;
    /**
     * Parsed from the index JSON of the current original and passed to the result adapter as book
     * names. It stays null if the file can't be read.
     */
    public Map<String, String> indexMap;
    public OriginalDao originalDao;
    public String searchText;
    /**
     * Book scope sent to searchVerse. An empty list means no restriction. The old and new buttons
     * set a single -2 or -3 entry, and the catalog picker can replace the whole list.
     */
    public ArrayList<Integer> catalogIds = new ArrayList<>();
    public Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();
    /**
     * Copied from EXTRA_SEARCH. When true, a result tap posts an event and opens OriginalActivity.
     * When false, the result is handed back through setResult.
     */
    public boolean returnResult = false;

    /**
     * Switches between word search and dictionary search. Word search uses the catalogIds scope
     * and highlighted text. Dictionary search uses the oldTestamentFilter scope and shows Strong
     * numbers. Each mode reads and writes its own history key.
     */
    public boolean dictionaryMode = false;

    /**
     * Always sets EXTRA_SEARCH to true, so screens opened this way run with returnResult true.
     */
    public static void start(Context context) {
        Intent in = new Intent(context, OriginalSearchActivity.class);
        in.putExtra(EXTRA_SEARCH, true);
        context.startActivity(in);
    }

    @Event(value = {R.id.activity_back, R.id.all_book_select, R.id.new_t, R.id.input_search, R.id.old_t, R.id.dictionary_search, R.id.point_book})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.all_book_select:
                // Re-tapping the scope that is already selected returns early, so the same search
                // is not run again.
                if (allBookSelect.isSelected()) return;
                allBookSelect.setSelected(true);
                oldTestButton.setSelected(false);
                newTestButton.setSelected(false);
                pointBook.setSelected(false);
                // Clearing catalogIds removes the book restriction, and any text in the box is
                // searched again under the new scope.
                catalogIds.clear();
                if (!TextUtils.isEmpty(searchEdit.getEditText())) {
                    searchText = searchEdit.getEditText();
                    searchCurrentText();
                }
                break;
            case R.id.dictionary_search:
                // Leaving dictionary mode restores the word-search scope buttons and empties the
                // box. loadHistory below then shows the history of the mode just entered.
                if (dictionaryMode) {
                    dictionaryMode = false;
                    dictionarySearch.setText(R.string.dictionary_search);
                    topTitle.setText(R.string.word_search);
                    allBookSelect.setVisibility(View.VISIBLE);
                    pointBook.setVisibility(View.VISIBLE);

                    allBookSelect.setSelected(true);
                    oldTestButton.setSelected(false);
                    newTestButton.setSelected(false);

                    originalSearchAdapter.setShowStrongNumbers(false);
                    catalogIds.clear();
                    searchEdit.getEdit_text().setHint(R.string.please_input_key_word_or_sn);
                    searchEdit.getEdit_text().setText("");
                } else {
                    // Entering dictionary mode hides the all-books and chosen-books buttons and
                    // starts on the old-testament filter, so oldTestamentFilter and the old_t
                    // selection agree.
                    dictionaryMode = true;
                    topTitle.setText(R.string.dictionary_search);
                    dictionarySearch.setText(R.string.word_search);
                    allBookSelect.setVisibility(View.GONE);
                    pointBook.setVisibility(View.GONE);
                    originalSearchAdapter.setShowStrongNumbers(true);
                    oldTestButton.setSelected(true);
                    newTestButton.setSelected(false);
                    oldTestamentFilter = true;
                    searchEdit.getEdit_text().setHint(R.string.please_input_key_word_or_sn);
                    searchEdit.getEdit_text().setText("");
                }
                loadHistory();
                break;

            case R.id.input_search:
                // The toggle is saved through PersonPre, so initWidget restores it next time.
                // Switching it on searches the current text only when suppressAutoSearch is false.
                if (searchInput) {
                    inputSearch.setSelected(false);
                    searchInput = false;
                    PersonPre.saveSearchInput(false);
                } else {
                    inputSearch.setSelected(true);
                    searchInput = true;
                    PersonPre.saveSearchInput(true);
                    if (searchInput && !suppressAutoSearch) {
                        searchText(searchEdit.getEditText());
                    }
                }
                break;
            case R.id.new_t:
                if (newTestButton.isSelected()) return;
                // In dictionary mode the filter changes even when the box is empty, so the next
                // search uses the new testament.
                if (dictionaryMode) {
                    oldTestamentFilter = false;
                }
                allBookSelect.setSelected(false);
                oldTestButton.setSelected(false);
                newTestButton.setSelected(true);
                pointBook.setSelected(false);
                catalogIds.clear();
                // The single entry -3 replaces any earlier book selection in the scope sent to
                // searchVerse. The old_t case does the same with -2.
                catalogIds.add(-3);
                if (!TextUtils.isEmpty(searchEdit.getEditText())) {
                    // In word mode oldTestamentFilter also follows the button here, though only
                    // the dictionary path and the dictionary result tap read it.
                    oldTestamentFilter = false;
                    searchText = searchEdit.getEditText();
                    searchCurrentText();
                }
                break;
            case R.id.old_t:
                if (oldTestButton.isSelected()) return;
                if (dictionaryMode) {
                    oldTestamentFilter = true;
                }
                allBookSelect.setSelected(false);
                oldTestButton.setSelected(true);
                newTestButton.setSelected(false);
                pointBook.setSelected(false);
                catalogIds.clear();
                catalogIds.add(-2);
                if (!TextUtils.isEmpty(searchEdit.getEditText())) {
                    oldTestamentFilter = true;
                    searchText = searchEdit.getEditText();
                    searchCurrentText();
                }
                break;
            case R.id.point_book:
                // Opens the catalog picker. The ids chosen there arrive in onActivityResult.
                SearchCatalogActivity.launchForResult(this, "bible_cuv_simple");
                break;
        }
    }

    /**
     * Builds the book-chapter-verse key passed to OriginalActivity. For example, 1, 2, 3 gives
     * "1-2-3".
     */
    public final String formatRef(int bookId, int chapterId, int verseId) {
        return bookId + "-" + chapterId + "-" + verseId;
    }

    /**
     * Reads the whole index file, named after the current reading original, into one buffer sized
     * by the file length, then parses it as a string map. gson must already exist. Any failure is
     * only printed and leaves indexMap unchanged.
     */
    public final void loadIndexes() {
        try {
            File ff = new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + "_Bible_Indexes.json");
            byte[] bytes = new byte[(int) ff.length()];
            FileInputStream fileInputStream = new FileInputStream(ff);
            fileInputStream.read(bytes);
            fileInputStream.close();
            String verseString = new String(bytes, "UTF-8");
            indexMap = gson.fromJson(verseString, mapType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the query held in the searchText field, so callers set that field first. It trims the
     * query, drops blank input, and records the query in history and analytics. It then saves
     * history under the current mode's key, fills the result adapter, toggles the empty view,
     * hides the keyboard, and shows the result panel with the count.
     */
    public final void searchCurrentText() {
        searchText = searchText.trim();
        if (TextUtils.isEmpty(searchText)) return;
        searchHistoryAdapter.addHistory(searchText);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", searchText);
        firebaseUtils.doLogEvent("event_original_search");
        if (dictionaryMode) {
            PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            List<OriginalSearchDto> data = originalDao.searchDic(searchText, oldTestamentFilter);
            // In dictionary mode the adapter is cleared before the new list is set.
            originalSearchAdapter.clear();
            originalSearchAdapter.setList(data);
            if (originalSearchAdapter.isEmpty()) {
                noneShow.setVisibility(View.VISIBLE);
            } else {
                noneShow.setVisibility(View.GONE);
            }
            InputMethodUtils.hide(this);
            searchHistoryList.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        } else {
            PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            originalSearchAdapter.setSearchText(searchText);
            // A query of one to three digits counts as a Strong number. Verses found by the text
            // search are kept only if they contain one of the tags built by addStrongKeys. Longer
            // or non-numeric queries use the search results directly.
            if (searchText.length() < 4 && TextUtils.isDigitsOnly(searchText)) {
                List<OriginalSearchDto> newList = new ArrayList<>(originalDao.searchVerse(searchText, catalogIds));
                addStrongKeys(searchText);
                List<OriginalSearchDto> data = new ArrayList<>();
                // filled records the indexes of verses already copied, so a verse matching several
                // tags, such as "H7>" and "G7>", is added only once.
                List<Integer> filled = new ArrayList<>();
                for (int i = 0; i < newList.size(); i++) {
                    for (int j = 0; j < strongKeys.size(); j++) {
                        if (newList.get(i).getVerse().contains(strongKeys.get(j)) && !filled.contains(i)) {
                            data.add(newList.get(i));
                            filled.add(i);
                        }
                    }
                }
                originalSearchAdapter.setList(data);
            } else {
                List<OriginalSearchDto> data = originalDao.searchVerse(searchText, catalogIds);
                originalSearchAdapter.setList(data);
            }

            if (originalSearchAdapter.isEmpty()) {
                noneShow.setVisibility(View.VISIBLE);
            } else {
                noneShow.setVisibility(View.GONE);
            }
            InputMethodUtils.hide(this);
            searchHistoryList.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }
    }

    /**
     * Runs the same steps as searchCurrentText on the text passed in, and instant search calls it
     * while the user types. Unlike searchCurrentText, it doesn't clear the adapter first in
     * dictionary mode, doesn't hide the keyboard, and leaves the searchText field unchanged.
     */
    public final void searchText(String search) {
        search = search.trim();
        if (TextUtils.isEmpty(search)) return;
        searchHistoryAdapter.addHistory(search);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", search);
        firebaseUtils.doLogEvent("event_original_search");
        if (dictionaryMode) {
            PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            List<OriginalSearchDto> data = originalDao.searchDic(search, oldTestamentFilter);
            originalSearchAdapter.setList(data);
            if (originalSearchAdapter.isEmpty()) {
                noneShow.setVisibility(View.VISIBLE);
            } else {
                noneShow.setVisibility(View.GONE);
            }
            searchHistoryList.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        } else {
            PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
            originalSearchAdapter.setSearchText(search);
            if (search.length() < 4 && TextUtils.isDigitsOnly(search)) {
                List<OriginalSearchDto> newList = new ArrayList<>(originalDao.searchVerse(search, catalogIds));
                addStrongKeys(search);
                List<OriginalSearchDto> data = new ArrayList<>();
                List<Integer> filled = new ArrayList<>();
                for (int i = 0; i < newList.size(); i++) {
                    for (int j = 0; j < strongKeys.size(); j++) {
                        if (newList.get(i).getVerse().contains(strongKeys.get(j)) && !filled.contains(i)) {
                            data.add(newList.get(i));
                            filled.add(i);
                        }
                    }
                }
                originalSearchAdapter.setList(data);
            } else {
                List<OriginalSearchDto> data = originalDao.searchVerse(search, catalogIds);
                originalSearchAdapter.setList(data);
            }

            if (originalSearchAdapter.isEmpty()) {
                noneShow.setVisibility(View.VISIBLE);
            } else {
                noneShow.setVisibility(View.GONE);
            }
            searchHistoryList.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchResultText.setText(getString(R.string.original_search_result, originalSearchAdapter.getmDataList().size()));
        }
    }

    /**
     * Tags from the latest addStrongKeys call. The digit-filter loops read them right after that
     * call.
     */
    public List<String> strongKeys = new ArrayList<>();

    /** Builds Strong's number tags (H/G, zero-padded) for a short numeric query. */
    public final void addStrongKeys(String search) {
        if (search == null) return;
        strongKeys.clear();
        if (search.length() < 4 && TextUtils.isDigitsOnly(search)) {
            // For a query of length n the loop runs 5 - n times, each time adding an H tag and a G
            // tag with i leading zeros. For example, "7" gives 8 tags from "H7>" to "G0007>", and
            // "123" gives "H123>", "G123>", "H0123>" and "G0123>".
            for (int i = 0; i < 5 - search.length(); i++) {
                strongKeys.add("H" + zeroPad(i) + search + ">");
                strongKeys.add("G" + zeroPad(i) + search + ">");
            }
        }
    }

    /**
     * Returns i zeros for 1 to 4 and an empty string for anything else, so i = 0 adds no padding.
     * Because callers drop empty queries, i never goes above 3 here.
     */
    public final String zeroPad(int i) {
        switch (i) {
            case 1:
                return "0";
            case 2:
                return "00";
            case 3:
                return "000";
            case 4:
                return "0000";
        }
        return "";
    }

    /**
     * Fills the history list from the JSON array saved for the current mode. A parse error is
     * printed and the adapter keeps its old entries. When nothing is saved, the list is hidden but
     * the adapter is not reset.
     */
    public final void loadHistory() {
        if (dictionaryMode) {
            if (!TextUtils.isEmpty(PersonPre.getOriginalDicHistory())) {
                try {
                    String[] strings = gson.fromJson(PersonPre.getOriginalDicHistory(), String[].class);
                    searchHistoryAdapter.setList(Arrays.asList(strings));
                    if (!searchHistoryAdapter.isEmpty()) {
                        searchHistoryList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                searchHistoryList.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(PersonPre.getOriginalHistory())) {
                try {
                    String[] strings = gson.fromJson(PersonPre.getOriginalHistory(), String[].class);
                    searchHistoryAdapter.setList(Arrays.asList(strings));
                    if (!searchHistoryAdapter.isEmpty()) {
                        searchHistoryList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                searchHistoryList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the adapters, adds the clear-history footer and the result-count header, then loads
     * history. It reads indexMap, so it must run after loadIndexes.
     */
    public final void initData() {
        searchHistoryAdapter = new SearchHistoryAdapter(this);
        originalSearchAdapter = new OriginalSearchAdapter(this);
        originalSearchAdapter.setBookNames(indexMap);
        dicSearchAdapter = new DicSearchAdapter(this);
        View foot = LayoutInflater.from(this).inflate(R.layout.foot_search_history, null);
        View head = LayoutInflater.from(this).inflate(R.layout.header_search_result, null);
        SkinManager.getInstance().injectSkin(head);
        SkinManager.getInstance().injectSkin(foot);
        // The footer button background is picked from the dark-theme preference.
        foot.findViewById(R.id.clear_history).setBackgroundResource(PersonPre.getDark() ? R.drawable.common_light_back_dark : R.drawable.back_gray_light);
        foot.findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing wipes only the saved history of the current mode. The other mode's
                // history is kept.
                if (!searchHistoryAdapter.isEmpty()) {
                    searchHistoryAdapter.clear();
                    if (dictionaryMode) {
                        PersonPre.saveOriginalDicHistory("");
                    } else {
                        PersonPre.saveOriginalHistory("");
                    }
                }
                searchHistoryList.setVisibility(View.GONE);
            }
        });
        searchResultText = head.findViewById(R.id.search_result);
        searchHistoryList.addFooterView(foot);
        searchList.addHeaderView(head);
        searchHistoryList.setAdapter(searchHistoryAdapter);
        searchList.setAdapter(originalSearchAdapter);
        loadHistory();
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is the row after the last item, so a position equal to the item count
                // is the clear-history row and is ignored.
                if (position == searchHistoryAdapter.getmDataList().size()) {
                    return;
                }
                searchText = searchHistoryAdapter.getValue(position);
                searchEdit.setEditText(searchHistoryAdapter.getValue(position));
                searchCurrentText();
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the count header, so item positions are reduced by one when read from
                // the adapter.
                if (position == 0) {
                    return;
                }
                // Taps inside the debounce window reported by Tools are ignored, so a quick double
                // tap doesn't open two screens.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (dictionaryMode) {
                    // Dictionary results open OriginalPointActivity with the entry's Strong id and
                    // one of two fixed reference strings, chosen by oldTestamentFilter. This
                    // screen stays open.
                    OriginalPointActivity.start(OriginalSearchActivity.this, originalSearchAdapter.getValue(position - 1).getStrongId(), oldTestamentFilter ? "1&1&1" : "41&1&1");
                } else {
                    // A word-mode tap always ends with finish(). Before that, it either opens
                    // OriginalActivity at the verse or hands the result and query back to the
                    // caller.
                    if (returnResult) {
                        EventBus.getDefault().post(new MessageEvent("search_choose_back"));
                        OriginalActivity.start(OriginalSearchActivity.this, formatRef(originalSearchAdapter.getValue(position - 1).getBookId(),
                                originalSearchAdapter.getValue(position - 1).getChapterId(),
                                originalSearchAdapter.getValue(position - 1).getVerseId()));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", originalSearchAdapter.getValue(position - 1));
                        intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT", searchText);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });
        searchHistoryAdapter.setUpHistoryListener(new SearchHistoryAdapter.UpHistoryListener() {
            @Override
            public void onUpload(int i) {
                // Copies a history entry into the search box without running a search.
                searchEdit.setEditText(searchHistoryAdapter.getValue(i));
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        originalDao = new OriginalDao();
        allBookSelect.setSelected(true);
        searchInput = PersonPre.isSearchInput();
        inputSearch.setSelected(searchInput);
        returnResult = getIntent().getBooleanExtra(EXTRA_SEARCH, false);
        loadIndexes();
        // Shows the input bar only while the soft keyboard is open. When the keyboard closes with
        // instant search on, the typed text is added to the current mode's history and saved.
        new SoftKeyBroadManager(allBack).addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                inputIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                inputIn.setVisibility(View.GONE);
                if (searchInput && !TextUtils.isEmpty(searchEdit.getEditText())) {
                    searchHistoryAdapter.addHistory(searchEdit.getEditText());
                    if (dictionaryMode) {
                        PersonPre.saveOriginalDicHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                    } else {
                        PersonPre.saveOriginalHistory(gson.toJson(searchHistoryAdapter.getmDataList()));
                    }
                }
            }
        });
        searchEdit.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String word) {
                searchText = word;
                searchCurrentText();
            }

            @Override
            public void onTextChanged() {
                // Emptying the box brings back the history list if it has entries and hides the
                // results. Non-empty text runs an instant search only while the toggle is on.
                if (TextUtils.isEmpty(searchEdit.getEditText())) {
                    if (!searchHistoryAdapter.isEmpty()) {
                        searchHistoryList.setVisibility(View.VISIBLE);
                    } else {
                        searchHistoryList.setVisibility(View.GONE);
                    }
                    searchContainer.setVisibility(View.GONE);
                } else {
                    if (searchInput) {
                        searchText(searchEdit.getEditText());
                    }
                }
            }
        });
        initData();
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        if (!TextUtils.isEmpty(searchText)) {
            searchEdit.setEditText(searchText);
            searchCurrentText();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the catalog picker result. The returned id list replaces catalogIds, and the
        // chosen-books button becomes the selected scope before the current text is searched
        // again.
        if (requestCode == 1011 && data != null) {
            catalogIds = data.getIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG");
            pointBook.setText(getString(R.string.point_book));
            pointBook.setSelected(true);
            allBookSelect.setSelected(false);
            oldTestButton.setSelected(false);
            newTestButton.setSelected(false);
            if (!TextUtils.isEmpty(searchEdit.getEditText())) {
                searchText = searchEdit.getEditText();
                searchCurrentText();
            }
        }
    }

    /**
     * Checked only when instant search is switched on. While it is true, switching instant search
     * on doesn't search the current text.
     */
    public boolean suppressAutoSearch = true;

    /**
     * Testament scope for searchDic and for the reference passed to OriginalPointActivity. It
     * starts true, which matches old_t being selected when dictionary mode opens.
     */
    public boolean oldTestamentFilter = true;

}
