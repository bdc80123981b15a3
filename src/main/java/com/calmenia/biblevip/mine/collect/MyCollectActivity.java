/*
 * Shows all of the user's favorites in a paged, pull-to-refresh list below a header whose
 * idea_collect and q_and_a entries open SingleCollectActivity with 0 and 1. initWidget loads the
 * first page at once through initData, which calls getMeAllFavors with type -1 and no key. Its
 * callbacks fill MyCollectAdapter, advance pageOffset and show the empty view when no rows remain.
 * The search button opens CollectSearchActivity. Tapping a row opens its web page, and a confirmed
 * long press cancels the favorite on the server and removes the row, moving pageOffset back to
 * match.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_collect_page)
public class MyCollectActivity extends BaseBibleActivity {

    @ViewInject(R.id.collect_list)
    public LRecyclerView collectList;
    public MyCollectAdapter adapter;
    public LRecyclerViewAdapter recyclerAdapter;
    // pageSize holds the size of the last loaded page; less than 30 means there is nothing more to load
    public int pageOffset = 0, pageSize = 30;

    @ViewInject(R.id.no_collect)
    public LinearLayout noCollectView;

    /**
     * One handler serves both the back button and the search entry.
     */
    @Event(value = {R.id.search_collect, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.search_collect:
                startActivityClass(CollectSearchActivity.class);
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        adapter = new MyCollectAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(recyclerAdapter);
        // Inflated without a parent, then added to the wrapper adapter as a header row above the
        // favorites.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_my_collect, null);
        headerView.findViewById(R.id.idea_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-type list with 0, then logs the event through FirebaseUtils;
                // the q_and_a entry does the same with 1.
                SingleCollectActivity.start(MyCollectActivity.this, 0);
                FirebaseUtils utils = new FirebaseUtils(MyCollectActivity.this);
                utils.doLogEvent("page_me_notes_favorite_through");
            }
        });
        headerView.findViewById(R.id.q_and_a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleCollectActivity.start(MyCollectActivity.this, 1);
                FirebaseUtils utils = new FirebaseUtils(MyCollectActivity.this);
                utils.doLogEvent("page_me_notes_favorite_qa");
            }
        });
        recyclerAdapter.addHeaderView(headerView);

        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads from the first page; pageOffset 0 makes onResultSuccess
                // clear the old rows before adding the new ones.
                pageOffset = 0;
                pageSize = 30;
                initData();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Any page shorter than 30 ends paging, including the 0 set after a failure. For
                // example, pages of 30 and then 12 stop here without a third request.
                if (pageSize < 30) {
                    collectList.setNoMore(true);
                    return;
                }

                initData();
            }
        });

        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.e("com.biblevip.tag", "wu5");
                // Returns without opening anything when Tools.isButtonDubleClick1000() returns
                // true.
                if (Tools.isButtonDubleClick1000()) return;
                // Type 0 rows open the thought page for the item id; every other type opens the
                // Q&A details page with the id as troubleId.
                if (adapter.getItem2(position).getType() == 0) {
                    MyCollectDto collectDto = adapter.getItem2(position);
                    String cid = collectDto != null ? Long.toString(collectDto.getId()) : "";
                    ExchangeWebActivity.launch(MyCollectActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(cid), position);
                } else {
                    ExchangeWebActivity.launch(MyCollectActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + adapter.getItem2(position).getId() + "&reback=1", position);
                }
            }
        });

        recyclerAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                Log.e("com.biblevip.tag", "wu5 long press");
                // cancelCollect runs only from the confirm button of this dialog.
                DialogHelper.showEasyDialog(MyCollectActivity.this, getString(R.string.are_you_sure_cancel_collect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelCollect(position);
                    }
                });
            }
        });

        // Loads the first page as soon as the screen is set up, unlike the search screen, which
        // waits for a key.
        initData();
    }

    /**
     * Cancels the favorite at position through collectIdea for type 0 and collectQuest otherwise.
     * The row is removed and the local favorites list updated only once the server reports
     * success.
     */
    public final void cancelCollect(final int position) {
        if (adapter.getItem2(position).getType() == 0) {
            UserHttpHelper.getInstace(MyCollectActivity.this).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    // setShowProgress(false) is called before super.onStarted(), so the flag is
                    // already set when the base handler runs.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object changedTag, CommonResponse commonResponse) {
                    PersonalPre.updateIdeaCollectList(String.valueOf(adapter.getItem2(position).getId()), true);
                    adapter.removeItem(position);
                    // The server list is one shorter now, so the offset drops by one; with 60 rows
                    // loaded and one cancelled, the next page starts at 59 and no favorite is
                    // skipped.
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
            UserHttpHelper.getInstace(MyCollectActivity.this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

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
     * Requests one page of all favorites (type -1, null key), starting at pageOffset with pageSize
     * items.
     */
    public final void initData() {
        UserHttpHelper.getInstace(MyCollectActivity.this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(), -1, pageOffset, pageSize, null, new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class, this) {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
                // A failure sets pageSize to 0, which is below 30, so the next load-more stops
                // instead of retrying.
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
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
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
                // Offset 0 means a first load or refresh, so the old rows are cleared before the
                // new page is appended.
                if (pageOffset == 0) {
                    adapter.clear();
                }
                adapter.addAllItems(myCollectResponse.getData());
                // The returned count sets both values: pages of 30 and then 12 give pageOffset 30
                // and then 42, and the pageSize of 12 makes the next load-more stop.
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
