/*
 * Searches inside the dictionary currently chosen for reading and switches between a history panel
 * and a results panel, tracked by `searching`. showSearchResults queries DictionaryDao with the
 * stored dictionary id and the typed text, or lists the catalog when the box is empty; showHistory
 * rebuilds the history list from a JSON array kept in PersonPre. onCreate stores the intent text
 * and sets bibleActivity before initViews, which builds the adapters, and only then runs
 * initCurrentDictionary, which needs those views. A live-search flag, kept in preferences, makes
 * each text change run the query and save history. Tapping the dictionary name opens the resource
 * manager, and its result reloads the dictionary or closes this screen.
 */
package com.calmenia.biblevip.function.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.home.adapter.SearchHistoryRecyclerAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DictionarySearchActivity extends BaseBibleActivity {
    /**
     * Key used by launch to put the starting text and by onCreate to read it back.
     */
    public static String extraSearchTextKey="extraSearchText";
    public TextView searchBookText;
    public TextView leftTextView;
    public MySearchEditText searchEditText;
    public LinearLayout nowDictionaryLayout;
    public LRecyclerView dictionaryList;
    public FrameLayout inputLayout;
    public ImageView inputSearchButton;
    public FrameLayout allBackLayout;
    public RecyclerView historyRecycler;
    public TextView clearHistoryButton;

    public LinearLayout historyLayout;
    public LinearLayout dictionaryLayout;
    public DicSearchAdapter searchAdapter;
    public LRecyclerViewAdapter lRecyclerAdapter;
    public SearchHistoryRecyclerAdapter historyAdapter;

    /**
     * Taken from the launching intent; it is null when the screen was started without the extra.
     */
    public String initialSearchText;

    public ArrayList<DictionarySearchDto> searchResults = new ArrayList<>();
    /**
     * True while the results panel is shown and false while the history panel is shown. The left
     * text view flips it.
     */
    public boolean searching;
    /**
     * Live-search mode, loaded from PersonPre in initViews and saved again each time the input
     * button toggles it.
     */
    public boolean searchOnInput;
    /**
     * Set in onCreate before initViews, because the DicSearchAdapter constructor takes its context
     * from this field.
     */
    public BaseBibleActivity bibleActivity;

    public static void launch(Context context, String searchText) {
        Intent intent = new Intent(context, DictionarySearchActivity.class);
        intent.putExtra(extraSearchTextKey, searchText);
        context.startActivity(intent);
    }

    /**
     * Text is trimmed first, so blank or whitespace-only input is neither added to history nor
     * logged. The analytics event carries the text under "data".
     */
    public final void saveSearchHistory() {
        String editText = searchEditText.getEditText().trim();
        if (!TextUtils.isEmpty(editText)) {
            historyAdapter.addHistory(editText);
            FirebaseUtils utils = new FirebaseUtils(mContext);
            utils.getBundle().putString("data", editText);
            utils.doLogEvent("event_discover_dict_search");
        }
    }

    /**
     * Finds the downloaded entry for the stored dictionary id. If none matches, downNow stays a
     * fresh BibleItemDto and the label shows whatever its getNameMin returns.
     */
    public final void initCurrentDictionary() {
        DictionaryDataTools dataTools=new DictionaryDataTools();
        List<BibleItemDto> bibleBookList = dataTools.getBibleBookList();
        List<BibleItemDto> downLoaded = dataTools.getDownloadedList();
        BibleItemDto downNow = new BibleItemDto();
        String dicId = PersonPre.getDictionaryRead();
        // There is no break, so when ids repeat the last downloaded match wins.
        for (BibleItemDto downDto : downLoaded) {
            if (downDto.getId().equals(dicId)) {
                downNow = downDto;
            }
        }
        searchBookText.setText(downNow.getNameMin());
        // The last matching entry decides whether a newer version is available
        boolean update=false;
        for(BibleItemDto minDto:bibleBookList){
            if(minDto.getId().equals(dicId)){
                update = downNow.getVersion() < minDto.getVersion();
            }
        }
        // The update banner appears only when the downloaded copy is older; for example, a
        // downloaded version of 3 against a catalog version of 4 shows it.
        if(update){
            nowDictionaryLayout.setVisibility(View.VISIBLE);
        }else{
            nowDictionaryLayout.setVisibility(View.GONE);
        }
        // The panel is chosen in priority order: results by default, history when saved history
        // exists, and results again whenever the intent supplied text. For example, with saved
        // history and no starting text, the history panel opens.
        searching = true;
        if (!TextUtils.isEmpty(PersonPre.getDictionaryHistory())) {
            searching = false;
        }
        if (!TextUtils.isEmpty(initialSearchText)) {
            searchEditText.setEditText(initialSearchText);
            searching = true;
        }
        if (searching) {
            showSearchResults();
        } else {
            showHistory();
        }
    }

    public final void initViews() {
        searchBookText = findViewById(R.id.search_book);
        // Opens the resource manager with request code 1013, which onActivityResult handles, and
        // logs the page source.
        searchBookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.launchForResult(mContext, false, 2, 1013);
                FirebaseUtils utils = new FirebaseUtils(mContext);
                utils.getBundle().putString("from", "1");
                utils.doLogEvent("page_source_dict");
            }
        });
        searchEditText = findViewById(R.id.view_search);
        leftTextView = searchEditText.getTv_left();
        leftTextView.setVisibility(View.VISIBLE);
        nowDictionaryLayout = findViewById(R.id.layout_now_dictionary);
        searchEditText.setSearchClick(new MySearchEditText.SearchClick(){

            @Override
            public void onTextChanged() {
                // Only live mode reacts to typing. Each change reruns the query and passes the
                // current text to saveSearchHistory.
                if (searchOnInput) {
                    searching = true;
                    showSearchResults();
                    saveSearchHistory();
                }
            }
            @Override
            public void onSearch(String searchText) {
                // An explicit search with empty text does nothing, so it neither switches panels
                // nor saves.
                if (!TextUtils.isEmpty(searchText)) {
                    searching = true;
                    showSearchResults();
                    saveSearchHistory();
                }
            }

        });

        dictionaryList = findViewById(R.id.dictionary_list);
        inputLayout = findViewById(R.id.input_in);
        inputSearchButton = findViewById(R.id.input_search);
        // Turning live mode off only stores the flag. Turning it on also stores it and immediately
        // searches and saves the current text.
        inputSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchOnInput) {
                    inputSearchButton.setSelected(false);
                    searchOnInput = false;
                    PersonPre.saveSearchInput(false);
                } else {
                    inputSearchButton.setSelected(true);
                    searchOnInput = true;
                    PersonPre.saveSearchInput(true);
                    if (searchOnInput) {
                        showSearchResults();
                        saveSearchHistory();
                    }
                }
            }
        });
        allBackLayout = findViewById(R.id.all_back);
        historyRecycler = findViewById(R.id.recycler_history);
        historyLayout = findViewById(R.id.layout_history);
        dictionaryLayout = findViewById(R.id.layout_dictionary);
        clearHistoryButton = findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the adapter and hides the button; the panel is not switched.
                historyAdapter.clear();
                clearHistoryButton.setVisibility(View.GONE);
            }
        });
        searchAdapter = new DicSearchAdapter();
        // Results come as one complete list from the DAO, so the wrapper's pull-to-refresh and
        // load-more are disabled.
        lRecyclerAdapter = new LRecyclerViewAdapter(searchAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        dictionaryList.addItemDecoration(divider);
        dictionaryList.setLayoutManager(new LinearLayoutManager(this));
        dictionaryList.setAdapter(lRecyclerAdapter);
        dictionaryList.setPullRefreshEnabled(false);
        dictionaryList.setLoadMoreEnabled(false);
        // The button's selected state mirrors the stored live-search flag from the start.
        searchOnInput = PersonPre.isSearchInput();
        inputSearchButton.setSelected(searchOnInput);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching) {
                    searching = false;
                    showHistory();
                } else {
                    searching = true;
                    showSearchResults();
                }
            }
        });
        historyAdapter = new SearchHistoryRecyclerAdapter(this);
        // Tapping a history word fills the box and shows its results directly; this path does not
        // call saveSearchHistory.
        historyAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String historyWord = historyAdapter.getItem(position);
                searchEditText.setEditText(historyWord);
                searching = true;
                showSearchResults();
            }
        });
        // The upload action only copies the word into the box for editing and does not switch
        // panels itself.
        historyAdapter.setUpListener(new SearchHistoryRecyclerAdapter.UpHistoryListener() {
            @Override
            public void onUpload(int position) {
                String text = historyAdapter.getItem(position);
                searchEditText.setEditText(text);
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));


        SoftKeyBroadManager manager = new SoftKeyBroadManager(allBackLayout);
        // The input bar holding the live-search toggle is shown only while the keyboard is open.
        // Closing the keyboard in live mode saves the non-empty text as history.
        manager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                inputLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int lastKeyboardHeightInPx) {
                inputLayout.setVisibility(View.GONE);
                if (searchOnInput) {
                    if (!TextUtils.isEmpty(searchEditText.getEditText())) {
                        saveSearchHistory();
                    }
                }
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The results list is cleared and rebuilt in full on every call. An empty box lists the
     * dictionary's catalog instead of matches, both for the id stored in PersonPre.
     */
    public final void showSearchResults() {
        leftTextView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_red_dark : R.color.text_color_red_light));
        historyLayout.setVisibility(View.GONE);
        dictionaryLayout.setVisibility(View.VISIBLE);
        searchResults.clear();
        String editText = searchEditText.getEditText().toString();
        if (!TextUtils.isEmpty(editText)) {
            searchResults.addAll(DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), editText));
        } else {
            searchResults.addAll(DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead()));
        }
        searchAdapter.replaceData(searchResults);
    }

    public final void showHistory() {
        leftTextView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        historyLayout.setVisibility(View.VISIBLE);
        dictionaryLayout.setVisibility(View.GONE);
        // History is stored as a JSON string array and parsed with the inherited gson. The clear
        // button shows only when the rebuilt adapter has at least one entry.
        String history = PersonPre.getDictionaryHistory();
        if (!TextUtils.isEmpty(history)) {
            ArrayList<String> strings = new ArrayList<>(Arrays.asList(gson.fromJson(history, String[].class)));
            historyAdapter.setList(strings);
            if (historyAdapter.getHistory().size() > 0) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            } else {
                clearHistoryButton.setVisibility(View.GONE);
            }
        } else {
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    // Back from the resource manager: reload the chosen dictionary or close
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1013 is handled. Result 2011 reloads the current dictionary and then
        // empties the box, while 2015 closes this screen.
        if (requestCode == 1013) {
            if (resultCode == 2011) {
                initCurrentDictionary();
                searchEditText.getEdit_text().setText("");
            }
            if (resultCode == 2015) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_search_n);
        // Read before initCurrentDictionary, which uses it to fill the box and open the results
        // panel.
        initialSearchText = getIntent().getStringExtra(extraSearchTextKey);
        bibleActivity=this;
        // The order matters: initViews builds the views and adapters that initCurrentDictionary
        // and the show methods use.
        initViews();
        initCurrentDictionary();
    }

    /**
     * Binds DictionarySearchDto results, supplied through replaceData, to rows with a title.
     * Tapping a row opens its entry.
     */
    public class DicSearchAdapter extends BaseAdapter<DictionarySearchDto> {
        public LayoutInflater inflater;

        public DicSearchAdapter() {
            this.context = bibleActivity;
            this.inflater = LayoutInflater.from(context);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.dic_search_name)
            public TextView nameView;
            @ViewInject(R.id.title_container)
            public FrameLayout titleContainer;

            public ViewHolder(View view) {
                super(view);
                x.view().inject(this, view);
            }
        }

        @Override
        @SuppressLint("RecyclerView")
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder hold = (ViewHolder) holder;
            // The row shows the entry's title, and its colour is chosen from the theme on every
            // bind.
            hold.nameView.setText(data.get(position).getTitle());
            boolean dark = PersonPre.getDark();
            hold.nameView.setTextColor(getResources().getColor(dark ? R.color.main_text_dark : R.color.main_text_light));
            hold.titleContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; because the whole result list
                    // is replaced and rebound on each search, the tap maps to that entry's key for
                    // the detail screen.
                    DictionaryDetailActivity.start(context, data.get(position).getKey());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            return new ViewHolder(view);
        }
    }

}
