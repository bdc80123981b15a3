/*
 * Lets the user search the daily word history by keyword and shows the results in a paged
 * LRecyclerView. Submitting text in the search view resets the paging and calls searchWords, which
 * replaces the list. Pull-to-refresh also resets the paging, then calls reloadWordPage from offset
 * 0. Load-more calls reloadWordPage to append the next page, unless the last page came back short.
 * The offset and limit fields are shared by all these paths: after a fetch, limit holds the size
 * of the last page, and load-more treats anything below 30 as the end. Tapping a row opens
 * HomeShareActivity with that item.
 */
package com.calmenia.biblevip.function;

import android.os.Bundle;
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
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_history_word_search)
public class HistoryWordSearchActivity extends BaseBibleActivity {

    @ViewInject(R.id.layout_error)
    public LinearLayout errorLayout;
    @ViewInject(R.id.search_list)
    public LRecyclerView recyclerView;
    @ViewInject(R.id.view_search)
    public MySearchEditText searchView;
    public HistoryWordAdapter adapter;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Set only by onSearch and read by both fetch methods. It is null until the first search, so a
     * refresh before any search passes a null keyword.
     */
    public String keyword;
    /**
     * Index of the next row to request; it is set back to 0 before every new search or refresh.
     */
    public int offset = 0;
    /**
     * Page size before a fetch, and the size of the last page received after one. Load-more
     * compares it with 30 to decide whether more pages exist.
     */
    public int limit = 30;

    @Event(R.id.activity_back)
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Fetches from offset with limit. From offset 0 the list is replaced, otherwise the rows are
     * appended. limit becomes the row count received and offset advances by it. Example: 30 rows
     * back from offset 0 gives offset 30 and limit 30; 12 more rows then give 42 and 12.
     */
    public final void reloadWordPage(){
        UserHttpHelper.getInstace(this).getDailyWordHistory(0, keyword, offset, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, HistoryWordSearchActivity.this) {
            @Override
            public void onResultSuccess(Object resultStr, DailyWordHistoryResponse responseDto) {

                // Counted before the merge, because the addAll below enlarges the same list.
                int received = responseDto.getData().size();
                if (offset > 0) {
                    // On a later page the rows already shown are put in front, so replaceData
                    // shows old rows followed by new ones.
                    responseDto.getData().addAll(0, adapter.getData2());
                }
                adapter.replaceData(responseDto.getData());
                wrapperAdapter.notifyDataSetChanged();
                // Ends the list's refresh or load-more state.
                recyclerView.refreshComplete(0);
                // A page shorter than 30 leaves limit below 30, so the next onLoadMore marks the
                // list as having no more rows.
                limit = received;
                offset = offset + received;
            }
        });
    }

    public final void searchWords(){

        // Logs an analytics event carrying the keyword under "data" before the request is sent.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", keyword);
        firebaseUtils.doLogEvent("page_discover_daily_search");
        // Always fetches from offset 0, using the limit of 30 set in onSearch.
        UserHttpHelper.getInstace(this).getDailyWordHistory(0, keyword, 0, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, HistoryWordSearchActivity.this) {
            @Override
            public void onResultSuccess(Object resultStr, DailyWordHistoryResponse responseDto) {

                // An empty result clears the list and shows the error layout. offset and limit
                // keep the values set in onSearch.
                if (responseDto.getData().isEmpty()){

                    adapter.replaceData(responseDto.getData());
                    wrapperAdapter.notifyDataSetChanged();
                    errorLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // Results arrived, so any error layout left by an earlier empty search is hidden.
                errorLayout.setVisibility(View.GONE);
                adapter.replaceData(responseDto.getData());
                wrapperAdapter.notifyDataSetChanged();

                // Example: 30 rows set limit and offset to 30, so load-more asks from offset 30.
                // With 7 rows, limit becomes 7 and the next load-more stops instead.
                limit = adapter.getData2().size();
                offset = limit;
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        adapter = new HistoryWordAdapter(this);
        // Every change is announced through this wrapper, not the inner adapter, because the
        // wrapper is what the list is attached to.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrapperAdapter);

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position reported by the wrapper is looked up in the inner adapter through
                // getItem2.
                HomeShareActivity.startDailyVerse(HistoryWordSearchActivity.this, true, adapter.getItem2(position),"2");
            }
        });

        searchView.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String keyword) {

                // Empty input only shows a tip and leaves the keyword, paging and list unchanged.
                if (TextUtils.isEmpty(keyword)){
                    showTipsId(R.string.search_text_empty);
                    return;
                }
                // A new search starts from the first page with the standard size of 30.
                offset = 0;
                limit = 30;
                HistoryWordSearchActivity.this.keyword = keyword;
                searchWords();
            }

            @Override
            public void onTextChanged() {

            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // A short last page means the server has no more rows.
                if (limit < 30) {
                    recyclerView.setNoMore(true);
                } else {
                    reloadWordPage();
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offset 0 makes reloadWordPage replace the list instead of appending to it.
                offset = 0;
                limit = 30;
                reloadWordPage();
            }
        });
    }
}
