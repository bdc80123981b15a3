/*
 * Loads and pages the verse history for the one word type it gets from its arguments into a
 * pull-to-refresh list. page is an item offset that grows by each batch size, and pageSize holds
 * the size of the last batch, or 0 after a failure. A batch under 30 makes the next load-more mark
 * the list as having no more items. For the "all" type (id 0) the first page is cached in
 * PersonPre, shown at once on open and then replaced by a fresh request. The visible flag, set
 * only while resumed, gates item clicks and scrollToTop().
 */
package com.calmenia.biblevip.function;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.DailyWordTypeDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_history_word)
public class HistoryWordFragment extends BaseFragment {
    @ViewInject(R.id.history_list)
    public LRecyclerView historyList;
    @ViewInject(R.id.no_signal_show)
    public LinearLayout noSignalLayout;
    public LRecyclerViewAdapter wrapperAdapter;
    public HistoryWordAdapter adapter;
    public DailyWordTypeDto wordType;
    public Gson gson;
    /**
     * Offset of the next item to request, not a page number.
     */
    public int page = 0;
    /**
     * True only between onResume and onPause.
     */
    public boolean visible = false;
    /**
     * Size of the last batch received; 30 again after a refresh, 0 after an error or failed
     * result.
     */
    public int pageSize = 30;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        wordType = (DailyWordTypeDto) getArguments().getSerializable("BIBLE_VIPdaily_word_data");
        adapter = new HistoryWordAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A transparent divider of image_padding height, so it only spaces the rows apart.
        final DividerDecoration divider = new DividerDecoration.Builder(this.getContext())
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored unless the fragment is resumed.
                if (visible) {
                    HomeShareActivity.startDailyVerse(getContext(), true, adapter.getItem2(position), "2");
                }
            }
        });
        historyList.addItemDecoration(divider);
        historyList.setAdapter(wrapperAdapter);

        historyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh requests from offset 0, so the success handler clears the list first.
                page = 0;
                pageSize = 30;
                loadHistory();
            }
        });
        historyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: batches of 30, 30 and 12 move page from 0 to 30, 60 and then 72 and
                // leave pageSize at 12, so the next load-more sets no-more and still sends a
                // request from offset 72.
                if (pageSize < 30) {//pageSize<30,说明没了。
                    historyList.setNoMore(true);
                }
                loadHistory();
            }
        });
        if (wordType.getTypeId() == 0) {
            //全部。如果是全部，让获取一次缓存
            if (!TextUtils.isEmpty(PersonPre.getDailyHistory())) {
                try {
                    //加载缓存，再重新加载
                    List<DailyVerseDto> dailyWordTypeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyHistory(), DailyVerseDto[].class)));
                    adapter.replaceData(dailyWordTypeDtos);
                    // The offset starts after the cached items, so a later load-more requests what
                    // comes after them.
                    page = dailyWordTypeDtos.size();  //有几个就是几条
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache is shown first and then replaced by a fresh first page; without a
                // cache the normal paged load runs from offset 0.
                loadLatest();
            } else {
                loadHistory();
            }
        } else {
            loadHistory();
        }

    }

    public final void loadLatest() {
        // Always requests from offset 0 with the current pageSize, and leaves page unchanged.
        UserHttpHelper.getInstace(getContext()).getDailyWordHistory(wordType.getTypeId(), "", 0, pageSize, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The progress flag is cleared before the base start handling runs, since cached
                // items are already on screen.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, DailyWordHistoryResponse deResponse) {
                if (deResponse.getData() != null) {
                    // The fresh first page replaces the cached items and is saved as the new
                    // cache.
                    adapter.replaceData(deResponse.getData());
                    wrapperAdapter.notifyDataSetChanged();
                    PersonPre.saveDailyHistory(gson.toJson(deResponse.getData()));
                }
            }
        });
    }

    public final void loadHistory() {
        UserHttpHelper.getInstace(getContext()).getDailyWordHistory(wordType.getTypeId(), "", page, pageSize, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // With pageSize at 0, the next load-more call marks the list as having no more
                // items.
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
                // The no-signal view is shown only when nothing is listed, so a failed load-more
                // keeps the items already on screen.
                if (adapter.isEmpty2()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object data, DailyWordHistoryResponse deResponse) {
                super.onResultFail(data, deResponse);
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
            }

            @Override
            public void onResultSuccess(Object data, DailyWordHistoryResponse deResponse) {
                if (deResponse.getData() != null) {
                    // Only the first page of the "all" type is cached, which is what initWidget()
                    // reads back.
                    if (page == 0 && wordType.getTypeId() == 0) {
                        PersonPre.saveDailyHistory(gson.toJson(deResponse.getData()));
                    }
                    if (page == 0) {
                        adapter.clear();
                    }
                    pageSize = deResponse.getData().size();
                    // Example: page 30 plus a batch of 30 gives offset 60 for the next request.
                    page += pageSize;
                    adapter.addAllItems(deResponse.getData());
                    wrapperAdapter.notifyDataSetChanged();
                    noSignalLayout.setVisibility(View.GONE);
                }
                // Runs even when data is null, so the refresh or load-more indicator still stops.
                historyList.refreshComplete(0);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    public void scrollToTop() {
        // Scrolls only while resumed; the activity calls this on every HistoryWordFragment the
        // fragment manager holds.
        if (visible) {
            historyList.scrollToPosition(0);
        }
    }
}
