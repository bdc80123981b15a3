/*
 * Searches the user's favorites by keyword and shows the matches in a paged, pull-to-refresh list,
 * filtered by a type taken from the launch intent. A search or a pull-down resets paging and calls
 * fetchCollects, which sends the key to UserHttpHelper.getMeAllFavors. Its callbacks fill
 * MyCollectAdapter, advance pageOffset and switch the empty-state view on or off. Load-more reuses
 * the stored key, so later pages match the first. Tapping a row opens its web page in
 * ExchangeWebActivity, and a confirmed long press cancels the favorite on the server, then removes
 * the row and moves pageOffset back to match.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.mine.adapter.MyCollectAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collect_search)
public class CollectSearchActivity extends BaseBibleActivity {
    /**
     * Intent extra key for the type filter; launch writes it and initWidget reads it back into
     * collectType.
     */
    public static String extraSearchType = "extraSearchType";
    @ViewInject(R.id.collect_list)
    public LRecyclerView collectList;
    public MyCollectAdapter adapter;
    public LRecyclerViewAdapter recyclerAdapter;
    // pageSize holds the size of the last loaded page; 0 means there is nothing more to load
    public int pageOffset = 0, pageSize = 30;
    // key used for the pages loaded so far
    private String searchedKey;
    @ViewInject(R.id.view_search)
    public MySearchEditText searchEditText;
    @ViewInject(R.id.no_collect)
    public LinearLayout noCollectView;

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Type filter sent with every search request; it is -1 when the intent carries no extra, the
     * same value MyCollectActivity sends for its unfiltered list.
     */
    public int collectType = -1;

    /**
     * Starts the search screen with the given type, which reaches getMeAllFavors as collectType.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, CollectSearchActivity.class);
        intent.putExtra(extraSearchType, type);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        collectType = getIntent().getIntExtra(extraSearchType, -1);
        adapter = new MyCollectAdapter(this);
        // Wraps MyCollectAdapter for LRecyclerView; the click and long-click listeners below are
        // registered on this wrapper, not on the inner adapter.
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(recyclerAdapter);

        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts from the first page; pageOffset 0 makes fetchCollects read
                // the current text and clear the old rows once the new page arrives.
                pageOffset = 0;
                pageSize = 30;
                fetchCollects();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging stops only after a page came back empty or a request failed. For example,
                // pages of 30 and then 12 still lead to a third request at offset 42, and only an
                // empty result there sets pageSize to 0.
                if (pageSize == 0) {
                    collectList.setNoMore(true);
                    return;
                }

                fetchCollects();
            }
        });

        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Type 0 rows open the thought page built from the item id; every other type opens
                // the Q&A details page with the id as troubleId. The row position is passed on to
                // ExchangeWebActivity.launch.
                if (adapter.getItem2(position).getType() == 0) {
                    MyCollectDto collectDto = adapter.getItem2(position);
                    String cid = collectDto != null ? Long.toString(collectDto.getId()) : "";
                    ExchangeWebActivity.launch(CollectSearchActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(cid), position);
                } else {
                    ExchangeWebActivity.launch(CollectSearchActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + adapter.getItem2(position).getId() + "&reback=1", position);
                }
            }
        });

        recyclerAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // cancelCollect runs only from the confirm button of this dialog.
                DialogHelper.showEasyDialog(CollectSearchActivity.this, getString(R.string.are_you_sure_cancel_collect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelCollect(position);
                    }
                });
            }
        });
        searchEditText.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String key) {
                // An empty key leaves the current list unchanged. Otherwise paging resets, and
                // fetchCollects reads the text from the field itself, not from this key argument.
                if (!TextUtils.isEmpty(key)) {
                    pageOffset = 0;
                    pageSize = 30;
                    fetchCollects();
                }
            }

            @Override
            public void onTextChanged() {

            }
        });
    }

    /**
     * Cancels the favorite at position: type 0 goes through collectIdea, any other type through
     * collectQuest, both with the row's id. The row is removed only in onResultSuccess, so a
     * failed call leaves the list unchanged.
     */
    public final void cancelCollect(final int position) {
        if (adapter.getItem2(position).getType() == 0) {
            UserHttpHelper.getInstace(CollectSearchActivity.this).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object changedTag, CommonResponse commonResponse) {
                    // Updates the locally stored idea favorites for this id, then drops the row.
                    // pageOffset goes down by one because the server list is now one shorter; with
                    // 30 rows loaded and one removed, the next page is requested at offset 29.
                    PersonalPre.updateIdeaCollectList(String.valueOf(adapter.getItem2(position).getId()), true);
                    adapter.removeItem(position);
                    pageOffset--;
                    recyclerAdapter.notifyDataSetChanged();
                    if (adapter.isEmpty2()) {
                        noCollectView.setVisibility(View.VISIBLE);
                    } else {
                        noCollectView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            UserHttpHelper.getInstace(CollectSearchActivity.this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object changedTag, CommonResponse commonResponse) {
                    // Same steps as for ideas, but against the stored trouble favorites list.
                    PersonalPre.updateTroubleCollectList(String.valueOf(adapter.getItem2(position).getId()), true);
                    adapter.removeItem(position);
                    pageOffset--;
                    recyclerAdapter.notifyDataSetChanged();
                    if (adapter.isEmpty2()) {
                        noCollectView.setVisibility(View.VISIBLE);
                    } else {
                        noCollectView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Loads one page of search results. At pageOffset 0 (a new search or a refresh) the key comes
     * from the text field; on load-more it is the key of the earlier pages, so editing the field
     * meanwhile does not mix two queries.
     */
    public final void fetchCollects() {
        String searchKey = pageOffset == 0 ? searchEditText.getEditText() : searchedKey;
        // With no key, no request is made; refreshComplete still ends the running refresh or
        // load-more indicator.
        if (TextUtils.isEmpty(searchKey)) {
            collectList.refreshComplete(0);
            return;
        }
        searchedKey = searchKey;
        // The key goes out trimmed, while searchedKey keeps it as typed.
        UserHttpHelper.getInstace(this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(), collectType, pageOffset, pageSize, searchKey.trim(), new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class, this) {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
                // A failed request sets pageSize to 0, so the next load-more calls setNoMore
                // instead of sending another request.
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                collectList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    noCollectView.setVisibility(View.VISIBLE);
                } else {
                    noCollectView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object changedTag, MyCollectResponse myCollectResponse) {
                super.onResultFail(changedTag, myCollectResponse);
                pageSize = 0;
                recyclerAdapter.notifyDataSetChanged();
                collectList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    noCollectView.setVisibility(View.VISIBLE);
                } else {
                    noCollectView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object changedTag, MyCollectResponse myCollectResponse) {
                // Offset 0 means a fresh search, so the old results are cleared before the new
                // page is added.
                if (pageOffset == 0) {
                    adapter.clear();
                }
                adapter.addAllItems(myCollectResponse.getData());
                // The returned count is both the stop signal and the step. For example, 30 rows at
                // offset 0 give pageOffset 30 and pageSize 30, and that pageSize is also the size
                // sent with the next request.
                pageSize = myCollectResponse.getData().size();
                pageOffset += pageSize;
                recyclerAdapter.notifyDataSetChanged();
                collectList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    noCollectView.setVisibility(View.VISIBLE);
                } else {
                    noCollectView.setVisibility(View.GONE);
                }
            }
        });
    }
}
