/*
 * Shows one kind of the user's saved favourites as a paged list fetched from the server, up to 30
 * items per request. The kind comes from the intent extra set by start, and initWidget reads it,
 * wires the list's refresh, load-more and item-click listeners, and then triggers the first load.
 * The offset and pageSize fields are shared by the listeners and the request callback. After each
 * successful response, offset moves forward by the number of items received and pageSize holds
 * that number, which load-more then checks to decide whether another page exists. Tapping an item
 * opens its detail page in ExchangeWebActivity.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.mine.adapter.MyCollectAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_single_collect)
public class SingleCollectActivity extends BaseBibleActivity {
    /**
     * 收藏类型，0 为灵感收藏，其他为问答收藏
     */
    public static String EXTRA_TYPE = "extraType";
    /**
     * Index of the first item to request. It is reset to 0 on pull-to-refresh and advanced by the
     * size of each page that loads successfully.
     */
    public int offset = 0;
    /**
     * Before a request this is the page size asked for; after a response it is the count actually
     * received, or 0 after a failure. Example: a full page of 30 followed by 12 items gives
     * pageSize 12 and offset 42, so the next load-more marks the list as having no more items.
     */
    public int pageSize = 30;
    /**
     * Stays -1 until initWidget reads the extra; -1 is also the fallback when the extra is absent.
     */
    public int collectType = -1;
    @ViewInject(R.id.collect_title)
    public TextView collectTitle;
    @ViewInject(R.id.collect_list)
    public LRecyclerView collectList;
    public MyCollectAdapter collectAdapter;
    public LRecyclerViewAdapter wrapAdapter;
    @ViewInject(R.id.no_collect)
    public LinearLayout emptyView;



    /**
     * Callers must use this to open the screen so that EXTRA_TYPE is set; without it collectType
     * stays -1.
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context, SingleCollectActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Event({R.id.activity_back, R.id.search_collect})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.search_collect:
                // Passes the current type, so the search screen receives the same kind of
                // favourite.
                CollectSearchActivity.launch(this, collectType);
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        collectType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // Any value other than 0, including the -1 fallback, gets the Q&A title.
        collectTitle.setText(getString(collectType == 0 ? R.string.idea_collect : R.string.q_and_a_collect));

        collectAdapter = new MyCollectAdapter(this);
        // The list needs the LRecyclerViewAdapter wrapper for its refresh and load-more handling,
        // so item clicks are registered on the wrapper and not on collectAdapter.
        wrapAdapter = new LRecyclerViewAdapter(collectAdapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(wrapAdapter);
        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With offset back at 0, onResultSuccess clears the old items before adding the
                // new page. Restoring pageSize to 30 re-enables load-more after a short or failed
                // page.
                offset = 0;
                pageSize = 30;
                initData();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30 means the server ran out of items. After an error
                // pageSize is 0, so load-more also stops until a refresh.
                if(pageSize < 30){
                    collectList.setNoMore(true);
                }else {
                    initData();
                }
            }
        });
        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The URL is chosen by each item's own type, not by collectType.
                if(collectAdapter.getItem2(position).getType() == 0){
                    //灵感
                    MyCollectDto dto = collectAdapter.getItem2(position);
                    String id = "";
                    if(dto != null)
                        id = Long.toString(dto.getId());
                    // The thought page path is built from the item's id as a string; position is
                    // forwarded to the web activity.
                    ExchangeWebActivity.launch(SingleCollectActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(id), position);
                }else {
                    //问答
                    ExchangeWebActivity.launch(SingleCollectActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + collectAdapter.getItem2(position).getId() + "&reback=1", position);
                }
            }
        });
        initData();
    }

    /**
     * Requests one page for the current collectType using the current offset and pageSize, with
     * the stored user id and token.
     */
    public final void initData(){
        UserHttpHelper.getInstace(this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(), collectType, offset, pageSize, null, new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class, this) {
            @Override
            public void onStarted() {
                // This is set before super.onStarted so the base start handling already sees the
                // progress display turned off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, MyCollectResponse data) {
                // An offset of 0 means a first load or a refresh, so the previous items are
                // discarded instead of appended to.
                if(offset == 0)
                    collectAdapter.clear();
                collectAdapter.addAllItems(data.getData());
                // The real count becomes both the load-more test value and the amount added to
                // offset.
                pageSize = data.getData().size();
                offset += pageSize;
                wrapAdapter.notifyDataSetChanged();
                // Ends the refresh or load-more indicator whether or not the page added anything.
                collectList.refreshComplete(0);
                // The empty view appears only when the adapter holds no items after the update.
                if(collectAdapter.isEmpty2()){
                    emptyView.setVisibility(View.VISIBLE);
                }else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Zeroing pageSize blocks further load-more attempts, while offset stays where it
                // was, so a pull-to-refresh is needed to try again.
                pageSize = 0;
                wrapAdapter.notifyDataSetChanged();
                collectList.refreshComplete(0);
                if(collectAdapter.isEmpty2()){
                    emptyView.setVisibility(View.VISIBLE);
                }else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onResultFail(Object tag, MyCollectResponse data) {
                super.onResultFail(tag, data);
                // A server-side failure is handled the same way as a network error.
                pageSize = 0;
                wrapAdapter.notifyDataSetChanged();
                collectList.refreshComplete(0);
                if(collectAdapter.isEmpty2()){
                    emptyView.setVisibility(View.VISIBLE);
                }else
                    emptyView.setVisibility(View.GONE);
            }
        });
    }


}
