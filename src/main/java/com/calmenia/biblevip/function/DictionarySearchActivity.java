/*
 * Looks up entries in the currently selected dictionary and switches between a result list and a
 * search-history list. onCreate reads optional starting text, initView wires the views, and
 * loadDictionary then picks the first panel. The searching flag records which panel is showing.
 * Callers set it before calling showResults or showHistory, and those two methods swap visibility
 * and recolor the toggle. Results come from DictionaryDao and go to the inner adapter, while
 * history comes from a JSON string array kept by PersonPre. When instant search is on, each text
 * change reruns the query and records the text in history.
 */
package com.calmenia.biblevip.function;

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
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.home.adapter.SearchHistoryRecyclerAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索
 */
public class DictionarySearchActivity extends BaseBibleActivity {


    //词典部分
    public ArrayList<DictionarySearchDto> results = new ArrayList<>();
    public LRecyclerView dictionaryList;
    public LRecyclerViewAdapter lRecyclerAdapter;
    public DicSearchAdapter dicSearchAdapter;
    //隐藏键盘相关
    public FrameLayout inputContainer;
    public FrameLayout rootLayout;
    //切换显示搜索结果和历史记录相关
    public LinearLayout historyLayout;
    public LinearLayout dictionaryLayout;
    public RecyclerView historyRecycler;
    public TextView clearHistoryButton;

    public SearchHistoryRecyclerAdapter historyAdapter;
    public BaseBibleActivity activity;
    public MySearchEditText searchEdit;
    public ImageView inputSearchButton;  //是否即时搜索
    public boolean inputSearchEnabled;  //即时搜索是否开启
    //书本名
    public TextView bookNameView;

    public String searchText;
    public static String EXTRA_SEARCH_TEXT = "extraSearchText";

    public TextView toggleView;

    public boolean searching; //是否显示的是搜索内容

    /**
     * Passes the text as an extra that onCreate reads back into searchText, so the screen opens
     * straight onto its results.
     */
    public static void startWithSearchText(Context context, String searchText) {
        Intent intent = new Intent(context, DictionarySearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_TEXT, searchText);
        context.startActivity(intent);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_search_n);
        // This is null when the screen is opened without the extra, and loadDictionary treats null
        // and empty alike.
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        activity = this;
        initView();
        // loadDictionary must run after initView, because it writes to bookNameView and
        // searchEdit.
        loadDictionary();
    }

    public final void loadDictionary() {
        String dictionaryName = "";
        // If the lookup throws, for example because no entry matches the stored dictionary, the
        // label is simply left blank instead of stopping the screen.
        try {
            dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookNameView.setText(dictionaryName);

        // The panel is chosen in three steps: results by default, history if any history is
        // stored, and results again if starting text was given. For example, with history stored
        // and no text the history shows; with history stored and text "grace", the results for
        // "grace" show.
        searching = true;
        if (!TextUtils.isEmpty(PersonPre.getDictionaryHistory())) {
            searching = false;
        }
        if (!TextUtils.isEmpty(searchText)) {
            searchEdit.setEditText(searchText);
            searching = true;
        }

        if (searching) {
            showResults();
        } else {
            showHistory();
        }

    }

    public final void initView() {
        bookNameView = findViewById(R.id.search_book);
        bookNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1013 is the one onActivityResult checks for when the dictionary
                // choice returns.
                ResourceManageActivity.launchForResult(mContext, false, 2, 1013);
            }
        });

        searchEdit = findViewById(R.id.view_search);
        // The search bar's left text view serves as the toggle between the result and history
        // panels.
        toggleView = searchEdit.getTv_left();
        toggleView.setVisibility(View.VISIBLE);

        searchEdit.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String searchStr) {
                // Submitting an empty field does nothing, so it neither switches panels nor
                // records history.
                if (!TextUtils.isEmpty(searchStr)) {
                    searching = true;
                    showResults();
                    addSearchHistory();
                }
            }

            @Override
            public void onTextChanged() {
                // When instant search is off, typing alone changes nothing, and only an explicit
                // search submission runs a query.
                if (isInputSearchEnabled()) {
                    searching = true;
                    showResults();
                    addSearchHistory();
                }
            }
        });

        dictionaryList = findViewById(R.id.dictionary_list);

        inputContainer = findViewById(R.id.input_in);
        inputSearchButton = findViewById(R.id.input_search);
        inputSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the button, the field and the saved preference are all
                // updated together, so they stay in step across restarts.
                if (isInputSearchEnabled()) {
                    //关闭即时搜索
                    inputSearchButton.setSelected(false);
                    setSearchInput(false);
                    PersonPre.saveSearchInput(false);
                } else {
                    //开启即时搜索
                    inputSearchButton.setSelected(true);
                    setSearchInput(true);
                    PersonPre.saveSearchInput(true);
                    // After this is turned on, the text already typed is searched and recorded at
                    // once rather than on the next keystroke.
                    if (isInputSearchEnabled()) {
                        showResults();
                        addSearchHistory();
                    }
                }
            }
        });
        rootLayout = findViewById(R.id.all_back);

        //切换显示相关
        historyRecycler = findViewById(R.id.recycler_history);
        historyLayout = findViewById(R.id.layout_history);
        dictionaryLayout = findViewById(R.id.layout_dictionary);
        clearHistoryButton = findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the adapter is cleared here and the button hidden, while the panel itself
                // stays visible.
                historyAdapter.clear();
                clearHistoryButton.setVisibility(View.GONE);
            }
        });


        //词典部分
        dicSearchAdapter = new DicSearchAdapter();

        // The wrapper adapter has pull-to-refresh and load-more turned off below, because each
        // query loads its whole result list at once.
        lRecyclerAdapter = new LRecyclerViewAdapter(dicSearchAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(activity)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        dictionaryList.addItemDecoration(divider);
        dictionaryList.setLayoutManager(new LinearLayoutManager(activity));
        dictionaryList.setAdapter(lRecyclerAdapter);
        dictionaryList.setPullRefreshEnabled(false);
        dictionaryList.setLoadMoreEnabled(false);

        // The preference is read once at start-up, and from then on only the toggle button changes
        // the field.
        inputSearchEnabled = PersonPre.isSearchInput();

        inputSearchButton.setSelected(inputSearchEnabled);

        //切换显示相关
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching) {
                    searching = false;
                    showHistory();
                } else {
                    searching = true;
                    showResults();
                }
            }
        });

        //历史记录
        historyAdapter = new SearchHistoryRecyclerAdapter(this);
        historyAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String history = historyAdapter.getItem(position);
                searchEdit.setEditText(history);
                // Picking a history row fills the field and shows its results without adding the
                // word to history again.
                searching = true;
                showResults();
            }
        });
        historyAdapter.setUpListener(new SearchHistoryRecyclerAdapter.UpHistoryListener() {
            @Override
            public void onUpload(int position) {
                String history = historyAdapter.getItem(position);
                // This only copies the history word into the field; it does not search or switch
                // panels.
                searchEdit.setEditText(history);
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(activity));


        //隐藏键盘
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(rootLayout);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardClosed(int i) {
                // The input container follows the keyboard, shown while the keyboard is open and
                // hidden once it closes.
                inputContainer.setVisibility(View.GONE);
                // With instant search on, closing the keyboard records any non-empty text that is
                // left in the field.
                if (isInputSearchEnabled()) {
                    if (!TextUtils.isEmpty(searchEdit.getEditText())) {
                        addSearchHistory();
                    }
                }

            }

            @Override
            public void onSoftKeyboardOpened(int i) {
                inputContainer.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public final void addSearchHistory() {
        // The text is trimmed first, so input made only of spaces is never added to history.
        String search = searchEdit.getEditText().toString().trim();
        if (!TextUtils.isEmpty(search)) {
            historyAdapter.addHistory(search);
        }
    }

    /**
     * 显示搜索结果
     */
    public final void showResults() {
        int color;
        if (PersonPre.getDark()) {
            color = R.color.text_color_red_dark;
        } else {
            color = R.color.text_color_red_light;
        }
        toggleView.setTextColor(ContextCompat.getColor(activity, color));
        historyLayout.setVisibility(View.GONE);
        dictionaryLayout.setVisibility(View.VISIBLE);

        // The results list is emptied and refilled on every call, so the list is replaced rather
        // than appended to.
        results.clear();
        String editText = searchEdit.getEditText();
        // Non-empty text runs a keyword search in the selected dictionary; empty text lists that
        // dictionary's whole catalog instead.
        if (!TextUtils.isEmpty(editText)) {
            List<DictionarySearchDto> dbdata = DictionaryDao.getInstance().searchDic(PersonPre.getDictionaryRead(), editText);
            results.addAll(dbdata);
        } else {
            List<DictionarySearchDto> dbdata = DictionaryDao.getInstance().getCatalog(PersonPre.getDictionaryRead());
            results.addAll(dbdata);
        }
        dicSearchAdapter.replaceData(results);

    }

    /**
     * 显示搜索历史
     */
    public final void showHistory() {
        int color;
        if (PersonPre.getDark()) {
            color = R.color.text_333_color_dark;
        } else {
            color = R.color.text_333_color_light;
        }
        toggleView.setTextColor(ContextCompat.getColor(activity, color));
        historyLayout.setVisibility(View.VISIBLE);
        dictionaryLayout.setVisibility(View.GONE);

        String historyString = PersonPre.getDictionaryHistory();
        if (!TextUtils.isEmpty(historyString)) {
            // The stored value is a JSON array of strings, so ["love","faith"] gives two history
            // rows.
            String[] histories = gson.fromJson(historyString, String[].class);
            ArrayList<String> historyList = new ArrayList<>(Arrays.asList(histories));
            historyAdapter.setList(historyList);
            // The clear button shows only when the parsed list has at least one entry.
            if (historyAdapter.getHistory().size() > 0) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            } else {
                clearHistoryButton.setVisibility(View.GONE);
            }
        } else {
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    private boolean isInputSearchEnabled() {
        return inputSearchEnabled;
    }

    /**
     * The method returns the value it has just stored, so the return value always equals its
     * argument.
     */
    private boolean setSearchInput(boolean inputSearchEnabled) {
        this.inputSearchEnabled = inputSearchEnabled;
        return inputSearchEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dictionary-choice request is handled here. Result 2011 reloads the dictionary
        // and then empties the field, so the field ends up blank even when the screen opened with
        // starting text. Result 2015 closes the screen.
        if (requestCode == 1013) {
            if (resultCode == 2011) {
                loadDictionary();
                searchEdit.getEdit_text().setText("");
            }
            if (resultCode == 2015) {
                this.finish();
            }
        }
    }

    /**
     * The adapter is an inner class because it needs the activity instance for its context and for
     * resources.
     */
    public class DicSearchAdapter extends BaseAdapter<DictionarySearchDto> {

        public LayoutInflater inflater;

        public DicSearchAdapter() {
            // The activity field is set in onCreate before initView creates this adapter, so the
            // context is not null here.
            this.context = activity;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            return this.new ViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.nameView.setText(data.get(position).getTitle());
            // The color is resolved on each bind, so rows follow the current dark-mode setting.
            viewHolder.nameView.setTextColor(DictionarySearchActivity.this.getResources().getColor((PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)));

            viewHolder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the key of the entry in the row that was
                    // tapped.
                    DictionaryDetailActivity.start(context, data.get(position).getKey());
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.dic_search_name)
            public TextView nameView;

            @ViewInject(R.id.title_container)
            public FrameLayout titleContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject fields from itemView, and they must be set before
                // any bind.
                x.view().inject(this, itemView);
            }

        }

    }

}
