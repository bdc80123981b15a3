/*
 * Builds the video browsing screen: three tabs (Old Testament, New Testament, overview) switch a
 * single vertical list of grouped series, and a flow-laid-out top list shows the overview entries.
 * initCollections fills three in-memory lists once per view creation: book groups are hard-coded,
 * and the overview entries come from a saved JSON string or a built-in fallback. onCreateView
 * wires the views, adapters and listeners and then calls initSearch, which sets up a search dialog
 * with three entry points that all open SeriesDetailActivity with the typed word. onResume
 * refreshes the header background from the dark-mode preference.
 */
package com.calmenia.biblevip.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.FlowLayoutManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.video.activity.SeriesManageActivity;
import com.calmenia.biblevip.video.activity.VideoSpeakerActivity;
import com.calmenia.biblevip.video.adapter.VideoCollectionAdapter;
import com.calmenia.biblevip.video.adapter.VideoTopAdapter;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.dto.video.VideoCollectionDto;
import com.calmenia.httplib.dto.video.VideoItem;
import com.calmenia.httplib.dto.video.VideoSeriesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 视频 -全部 列表
 */
public class VideoListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated root of this fragment; onResume looks up the header image through it, so it must be
     * set by onCreateView first.
     */
    public View rootView2;
    public boolean active = false;
    public RelativeLayout tabOld;//旧约
    public RelativeLayout tabNew;//新约
    public RelativeLayout tabOverview;//纵览
    public RecyclerView firstRecycler;//旧新约列表
    public RecyclerView topRecycler;//第一页 top列表
    public AppBarLayout topAppBar;
    public View lastLine;
    public NestedScrollView contentScroll;
    public RelativeLayout topLayout;//置顶布局
    public LinearLayout topContainer;

    /**
     * Single adapter shared by all three tabs; tab clicks swap its data instead of creating new
     * adapters.
     */
    public VideoCollectionAdapter collectionAdapter;
    /**
     * Filled by initCollections: overview holds exactly one collection, old holds five groups and
     * new holds five groups.
     */
    public List<VideoCollectionDto> overviewCollections;
    public List<VideoCollectionDto> oldTestamentCollections;
    public List<VideoCollectionDto> newTestamentCollections;

    /**
     * Each call returns a new listener instance, and onCreateView installs one on each tab. The
     * listener keeps exactly one tab selected and hands the matching list to collectionAdapter.
     */
    @NonNull
    public final View.OnClickListener createTabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click on the tab that is already shown, so the adapter is not reset
                // for no change.
                if (v.isSelected()) return;
                if (v.equals(tabOld)) {
                    collectionAdapter.setData(oldTestamentCollections);
                    tabOld.setSelected(true);
                    tabNew.setSelected(false);
                    tabOverview.setSelected(false);
                } else if (v.equals(tabNew)) {
                    collectionAdapter.setData(newTestamentCollections);
                    tabOld.setSelected(false);
                    tabNew.setSelected(true);
                    tabOverview.setSelected(false);
                } else {
                    // Any clicked view that is neither tabOld nor tabNew ends up here, so a
                    // listener attached elsewhere would switch to the overview tab.
                    collectionAdapter.setData(overviewCollections);
                    tabOld.setSelected(false);
                    tabNew.setSelected(false);
                    tabOverview.setSelected(true);
                }
            }
        };
    }

    /**
     * Replaces all three lists with new instances on every call, so adapters built earlier keep
     * the old list objects. onCreateView calls this before building both adapters because the top
     * adapter reads overviewCollections.get(0).
     */
    public final void initCollections() {
        overviewCollections = new ArrayList<>();
        oldTestamentCollections = new ArrayList<>();
        newTestamentCollections = new ArrayList<>();
        //纵览数据
        VideoCollectionDto overviewCollection = new VideoCollectionDto();
        overviewCollection.bid = "1";
        overviewCollection.title = "纵览";
        // Saved JSON list of overview entries; its absence decides between the built-in and the
        // stored entries.
        String json = PersonPre.geVideoTopData();
        // Both an empty string and an empty JSON array fall back to the five fixed entries with
        // negative ids, so the overview is never left empty by an empty store.
        if (TextUtils.isEmpty(json) || "[]".equals(json)) {
            overviewCollection.series.add(new VideoSeriesDto("-1005", "旧约纵览", ""));
            overviewCollection.series.add(new VideoSeriesDto("-1004", "新约纵览", ""));
            overviewCollection.series.add(new VideoSeriesDto("-1003", "如何读圣经", ""));
            overviewCollection.series.add(new VideoSeriesDto("-1002", "圣经工程", ""));
            overviewCollection.series.add(new VideoSeriesDto("-1001", "LUMO 福音电影", ""));
        } else {
            // Parses the stored JSON into VideoItem objects through Gson with a generic TypeToken,
            // so the element type survives erasure.
            List<VideoItem> top = Tools.getJson2ArrayList(json, new TypeToken<List<VideoItem>>() {
            }.getType());
            // Sorts in place by getSorts in ascending order, with equal values comparing as 0. For
            // example, sorts values 3, 1, 2 come out in the order 1, 2, 3, and that order becomes
            // the display order.
            Collections.sort(top, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem o1, VideoItem o2) {
                    if (o1.getSorts() > o2.getSorts()) return 1;
                    if (o1.getSorts() < o2.getSorts()) return -1;
                    return 0;
                }
            });
            for (VideoItem item : top) {
                // The numeric id is turned into a string by concatenation, e.g. id 12 becomes
                // "12". The third field is empty, as for the fallback entries.
                overviewCollection.series.add(new VideoSeriesDto(item.getId() + "", item.getTitle(), ""));
            }
        }
        // Only one overview collection is ever added, which is why the top list can use index 0.
        overviewCollections.add(overviewCollection);
        //旧约-摩西五经
        VideoCollectionDto pentateuchCollection = new VideoCollectionDto();
        pentateuchCollection.bid = "2";
        pentateuchCollection.title = "摩西五经";
        // The series ids run "1" to "66" across all groups in book order, with a short
        // abbreviation as the third argument. SeriesDetailActivity receives this id when an entry
        // is clicked.
        pentateuchCollection.series.add(new VideoSeriesDto("1", "创世记", "创"));
        pentateuchCollection.series.add(new VideoSeriesDto("2", "出埃及记", "出"));
        pentateuchCollection.series.add(new VideoSeriesDto("3", "利未记", "利"));
        pentateuchCollection.series.add(new VideoSeriesDto("4", "民数记", "民"));
        pentateuchCollection.series.add(new VideoSeriesDto("5", "申命记", "申"));
        oldTestamentCollections.add(pentateuchCollection);
        //旧约历史
        VideoCollectionDto historyCollection = new VideoCollectionDto();
        historyCollection.bid = "3";
        historyCollection.title = "旧约历史书";
        historyCollection.series.add(new VideoSeriesDto("6", "约书亚记", "书"));
        historyCollection.series.add(new VideoSeriesDto("7", "士师记", "士"));
        historyCollection.series.add(new VideoSeriesDto("8", "路得记", "得"));
        historyCollection.series.add(new VideoSeriesDto("9", "撒母耳记上", "撒上"));
        historyCollection.series.add(new VideoSeriesDto("10", "撒母耳记下", "撒下"));
        historyCollection.series.add(new VideoSeriesDto("11", "列王纪上", "王上"));
        historyCollection.series.add(new VideoSeriesDto("12", "列王纪下", "王下"));
        historyCollection.series.add(new VideoSeriesDto("13", "历代志上", "代上"));
        historyCollection.series.add(new VideoSeriesDto("14", "历代志下", "代下"));
        historyCollection.series.add(new VideoSeriesDto("15", "以斯拉记", "拉"));
        historyCollection.series.add(new VideoSeriesDto("16", "尼希米记", "尼"));
        historyCollection.series.add(new VideoSeriesDto("17", "以斯帖记", "斯"));
        oldTestamentCollections.add(historyCollection);
        //旧约诗歌
        VideoCollectionDto poetryCollection = new VideoCollectionDto();
        poetryCollection.bid = "4";
        poetryCollection.title = "诗歌智慧书";
        poetryCollection.series.add(new VideoSeriesDto("18", "约伯记", "伯"));
        poetryCollection.series.add(new VideoSeriesDto("19", "诗篇", "诗"));
        poetryCollection.series.add(new VideoSeriesDto("20", "箴言", "箴"));
        poetryCollection.series.add(new VideoSeriesDto("21", "传道书", "传"));
        poetryCollection.series.add(new VideoSeriesDto("22", "雅歌", "歌"));
        oldTestamentCollections.add(poetryCollection);
        //旧约大先知书
        VideoCollectionDto prophetsMajorCollection = new VideoCollectionDto();
        prophetsMajorCollection.bid = "5";
        prophetsMajorCollection.title = "大先知书";
        prophetsMajorCollection.series.add(new VideoSeriesDto("23", "以赛亚书", "赛"));
        prophetsMajorCollection.series.add(new VideoSeriesDto("24", "耶利米书", "耶"));
        prophetsMajorCollection.series.add(new VideoSeriesDto("25", "耶利米哀歌", "哀"));
        prophetsMajorCollection.series.add(new VideoSeriesDto("26", "以西结书", "结"));
        prophetsMajorCollection.series.add(new VideoSeriesDto("27", "但以理书", "但"));
        oldTestamentCollections.add(prophetsMajorCollection);
        //旧约小先知书
        VideoCollectionDto prophetsMinorCollection = new VideoCollectionDto();
        prophetsMinorCollection.bid = "6";
        prophetsMinorCollection.title = "小先知书";
        prophetsMinorCollection.series.add(new VideoSeriesDto("28", "何西阿书", "何"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("29", "约珥书", "珥"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("30", "阿摩司书", "摩"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("31", "俄巴底亚书", "俄"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("32", "约拿书", "拿"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("33", "弥迦书", "弥"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("34", "那鸿书", "鸿"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("35", "哈巴谷书", "哈"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("36", "西番雅书", "番"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("37", "哈该书", "该"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("38", "撒迦利亚书", "亚"));
        prophetsMinorCollection.series.add(new VideoSeriesDto("39", "玛拉基书", "玛"));
        oldTestamentCollections.add(prophetsMinorCollection);
        //新约福音书
        VideoCollectionDto gospelsCollection = new VideoCollectionDto();
        gospelsCollection.bid = "7";
        gospelsCollection.title = "福音书";
        gospelsCollection.series.add(new VideoSeriesDto("40", "马太福音", "太"));
        gospelsCollection.series.add(new VideoSeriesDto("41", "马可福音", "可"));
        gospelsCollection.series.add(new VideoSeriesDto("42", "路加福音", "路"));
        gospelsCollection.series.add(new VideoSeriesDto("43", "约翰福音", "约"));
        newTestamentCollections.add(gospelsCollection);
        //新约历史书
        VideoCollectionDto actsCollection = new VideoCollectionDto();
        actsCollection.bid = "8";
        actsCollection.title = "新约历史书";
        actsCollection.series.add(new VideoSeriesDto("44", "使徒行传", "徒"));
        newTestamentCollections.add(actsCollection);
        //新约保罗书信
        VideoCollectionDto paulineCollection = new VideoCollectionDto();
        paulineCollection.bid = "9";
        paulineCollection.title = "保罗书信";
        paulineCollection.series.add(new VideoSeriesDto("45", "罗马书", "罗"));
        paulineCollection.series.add(new VideoSeriesDto("46", "哥林多前书", "林前"));
        paulineCollection.series.add(new VideoSeriesDto("47", "哥林多后书", "林后"));
        paulineCollection.series.add(new VideoSeriesDto("48", "加拉太书", "加"));
        paulineCollection.series.add(new VideoSeriesDto("49", "以弗所书", "弗"));
        paulineCollection.series.add(new VideoSeriesDto("50", "腓立比书", "腓"));
        paulineCollection.series.add(new VideoSeriesDto("51", "歌罗西书", "西"));
        paulineCollection.series.add(new VideoSeriesDto("52", "帖撒罗尼迦前书", "帖前"));
        paulineCollection.series.add(new VideoSeriesDto("53", "帖撒罗尼迦后书", "帖后"));
        paulineCollection.series.add(new VideoSeriesDto("54", "提摩太前书", "提前"));
        paulineCollection.series.add(new VideoSeriesDto("55", "提摩太后书", "提后"));
        paulineCollection.series.add(new VideoSeriesDto("56", "提多书", "多"));
        paulineCollection.series.add(new VideoSeriesDto("57", "腓利门书", "门"));
        newTestamentCollections.add(paulineCollection);
        //新约普通书信
        VideoCollectionDto generalCollection = new VideoCollectionDto();
        generalCollection.bid = "10";
        generalCollection.title = "普通书信";
        generalCollection.series.add(new VideoSeriesDto("58", "希伯来书", "来"));
        generalCollection.series.add(new VideoSeriesDto("59", "雅各书", "雅"));
        generalCollection.series.add(new VideoSeriesDto("60", "彼得前书", "彼前"));
        generalCollection.series.add(new VideoSeriesDto("61", "彼得后书", "彼后"));
        generalCollection.series.add(new VideoSeriesDto("62", "约翰一书", "约壹"));
        generalCollection.series.add(new VideoSeriesDto("63", "约翰二书", "约贰"));
        generalCollection.series.add(new VideoSeriesDto("64", "约翰三书", "约叁"));
        generalCollection.series.add(new VideoSeriesDto("65", "犹大书", "犹"));
        newTestamentCollections.add(generalCollection);
        //启示录
        VideoCollectionDto revelationCollection = new VideoCollectionDto();
        revelationCollection.bid = "11";
        // Last group, holding only Revelation. Its bid "11" continues the sequence started by the
        // overview's "1".
        revelationCollection.title = "末了";
        revelationCollection.series.add(new VideoSeriesDto("66", "启示录", "启"));
        newTestamentCollections.add(revelationCollection);
    }

    public ClearableEditTextWithIcon searchEdit;
    public VideoSearchDialog searchDialog;

    /**
     * Builds the search dialog, then takes its edit field so the editor action and the
     * video_search_tv click can read and clear it. The dialog field must be assigned before any
     * callback runs, because each callback dismisses it.
     */
    public final void initSearch() {
        searchDialog = new VideoSearchDialog(getHostActivity(), new EditWordListener() {
            @Override
            public void editInput(String searchWord) {
                // An empty word only shows a toast and keeps the dialog open; a non-empty word
                // dismisses the dialog, opens the results and clears the field for the next
                // search.
                if (searchWord.isEmpty()) {
                    ToastUtil.showMessage(getContext(), getString(R.string.search_text_empty));
                } else {
                    searchDialog.dismiss();
                    SeriesDetailActivity.launch(getContext(), getString(R.string.search_result_title),
                            "", searchWord, 2);
                    // Clearing the field after launching means reopening the dialog starts with no
                    // leftover text.
                    searchEdit.setText("");
                }
            }
        });
        searchEdit = searchDialog.getSearchEdit();
        // Caps input at 20 characters; longer pasted text is cut by the filter.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search, and empty text is ignored
                // silently here, unlike the toast shown by the other two paths. This path titles
                // the results with R.string.search, not search_result_title.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        searchDialog.dismiss();
                        SeriesDetailActivity.launch(getContext(), getString(R.string.search),
                                "", textView.getText().toString(), 2);
                        searchEdit.setText("");
                    }
                }
                // Returning true consumes every editor action, including ones other than search,
                // so the default IME handling does not run.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When the helper reports a repeated click, the whole click is dropped before any branch
        // runs.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_search://搜索
                // The focus and keyboard request is posted on the current thread's looper 200 ms
                // ahead. Since show() runs right after in the same call, the dialog is already
                // showing when the edit field asks for focus.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tools.getFocusAndKeyborad(searchEdit);
                    }
                }, 200);
                searchDialog.show();
                // Each screen entry logs its own analytics event name through a new FirebaseUtils
                // instance; the speaker branch logs none.
                new FirebaseUtils(getContext()).doLogEvent("page_video_search");
                break;
            case R.id.video_search_back:
                searchDialog.dismiss();
                break;
            case R.id.video_record://观看记录
                // The same SeriesManageActivity serves both the history and the downloaded lists;
                // the boolean picks which, with false here and true for downloads.
                SeriesManageActivity.launch(getContext(), false);
                new FirebaseUtils(getContext()).doLogEvent("page_video_record");
                break;
            case R.id.video_already_download_ll://已下载
                SeriesManageActivity.launch(getContext(), true);
                new FirebaseUtils(getContext()).doLogEvent("page_video_downed");
                break;
            case R.id.video_speaker_rl://讲员
                VideoSpeakerActivity.start(getContext());
                break;
            case R.id.video_search_tv://执行搜索
                // Same empty check and launch as the dialog's editInput callback, reading the text
                // straight from searchEdit.
                String content = searchEdit.getText().toString();
                if (content.isEmpty()) {
                    ToastUtil.showMessage(getContext(), getString(R.string.search_text_empty));
                } else {
                    searchDialog.dismiss();
                    SeriesDetailActivity.launch(getContext(), getString(R.string.search_result_title),
                            "", content, 2);
                    searchEdit.setText("");
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_video_list, container, false);
        tabOld = rootView2.findViewById(R.id.video_tab_old);
        tabNew = rootView2.findViewById(R.id.video_tab_new);
        tabOverview = rootView2.findViewById(R.id.video_tab_overview);
        firstRecycler = rootView2.findViewById(R.id.video_first_recycler);
        topRecycler = rootView2.findViewById(R.id.video_top_rv);
        topAppBar = rootView2.findViewById(R.id.video_top_abl);
        lastLine = rootView2.findViewById(R.id.video_last_line);
        contentScroll = rootView2.findViewById(R.id.video_nsv);
        topContainer = rootView2.findViewById(R.id.top_container);
        // Selecting the old tab at start matches the adapter created below with
        // oldTestamentCollections, so tab state and list content agree before any click.
        tabOld.setSelected(true);
        topLayout = rootView2.findViewById(R.id.layout_top);

        // Must run before either adapter is built; the top adapter below reads
        // overviewCollections.get(0).series.
        initCollections();
        firstRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clicking a series opens its detail page by name and id with an empty search word, the
        // counterpart of the search launches, which pass an empty id and a word.
        collectionAdapter = new VideoCollectionAdapter(getContext(), oldTestamentCollections, new VideoCollectionAdapter.OnItemListener() {
            @Override
            public void onSeriesClick(VideoSeriesDto series) {
                SeriesDetailActivity.launch(getContext(), series.name, series.id, "", 0);
            }
        });
        firstRecycler.setAdapter(collectionAdapter);

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        topRecycler.setLayoutManager(flowLayoutManager);
        // Adds 15 dp, converted to pixels once when the decoration is created, to the right and
        // bottom of every top-list item. This spaces the flow layout's rows and columns, but not
        // its left or top edge.
        topRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            public int spacing = DensityUtil.dip2px(15);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = spacing;
                outRect.bottom = spacing;
            }
        });
        // Shows the same series objects as the overview tab. The list is passed in by reference,
        // so a later initCollections call would not reach this adapter.
        VideoTopAdapter topAdapter = new VideoTopAdapter(getContext(), overviewCollections.get(0).series, new VideoTopAdapter.OnItemListener() {
            @Override
            public void onSeriesClick(VideoSeriesDto series) {
                SeriesDetailActivity.launch(getContext(), series.name, series.id, "", 0);
            }
        });
        topRecycler.setAdapter(topAdapter);
        // Three separate listener objects are attached, but they share state only through the tab
        // views' selected flags and the fragment's fields.
        tabOld.setOnClickListener(createTabClickListener());
        tabNew.setOnClickListener(createTabClickListener());
        tabOverview.setOnClickListener(createTabClickListener());
        // The top section is hidden right after being filled, so its adapter holds data while
        // nothing is shown.
        topLayout.setVisibility(View.GONE);

        rootView2.findViewById(R.id.video_already_download_ll).setOnClickListener(this);
        rootView2.findViewById(R.id.video_record).setOnClickListener(this);
        rootView2.findViewById(R.id.video_search).setOnClickListener(this);
        rootView2.findViewById(R.id.video_speaker_rl).setOnClickListener(this);
        // Runs last, after the view is built. searchEdit and searchDialog stay null until then,
        // and the video_search click relies on them.
        initSearch();
        return rootView2;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a dark-mode change made elsewhere shows up when the user
        // returns here. rootView2 must already exist, which onCreateView ensures.
        ImageView topBgIv = rootView2.findViewById(R.id.video_top_bg_iv);
        topBgIv.setImageResource(PersonPre.getDark() ? R.mipmap.nav_bg_dark : R.mipmap.nav_bg_light);
    }
}
