/*
 * Lists the user's collected plans in pages and lets the user uncollect them. pageIndex is the
 * offset of the next request and grows by the number of rows received; pageSize is the size of the
 * last answer, and a value under 30 stops load-more. A refresh resets both, and the first answer
 * then clears the list. Removing a row, through the cancel button or after a returning plan page,
 * lowers pageIndex by one and keeps the empty view in step with the adapter.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanSquareAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.Objects;

/**
 * 计划收藏页
 */
@ContentView(R.layout.activity_plan_collect)
@SuppressLint("NonConstantResourceId")
public class PlanCollectionActivity extends BaseBibleActivity {

    @ViewInject(R.id.collect_list)
    public LRecyclerView planList;

    /**
     * Holds the rows; wrapperAdapter wraps it for the LRecyclerView, and the positions passed to
     * the listeners are looked up in this adapter.
     */
    public PlanSquareAdapter adapter;
    public LRecyclerViewAdapter wrapperAdapter;

    @ViewInject(R.id.no_plan_in)
    public LinearLayout emptyView;

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

        }
    }

    /**
     * Item offset for the next request, not a page number: after two full pages it is 60.
     */
    public int pageIndex = 0;
    /**
     * Starts at 30, a full page; after each answer it holds the number of rows received, or 0
     * after a failure.
     */
    public int pageSize = 30;


    /**
     * 取消收藏一条计划
     *
     * @param position 下标位置
     */
    public final void deleteCollectPlan2(int position) {
        // position is the adapter index at click time. The success callback looks the plan up again
        // by its id, since the list may have changed meanwhile.
        final Object planId = adapter.getItem2(position).getPlanid();
        // The request sends the user id, the token and the plan id at position.
        UserHttpHelper.getInstace(this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                int index = indexOfPlan(planId);
                if (index == -1) return;
                // The stored collected ids are updated from the row before removeItem drops it.
                PersonPre.addOrDeletePlanCollect(adapter.getItem2(index).getPlanid());
                adapter.removeItem(index);
                // The server list is one entry shorter now, so the offset steps back: with 30
                // loaded it becomes 29, and the next page starts at the entry that moved up.
                if (pageIndex > 0) pageIndex--;
                // This only shows the empty view; the next load hides it again when rows arrive.
                if (adapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    private int indexOfPlan(Object planId) {
        for (int i = 0; i < adapter.getData2().size(); i++) {
            // Objects.equals also matches null ids; the first matching row wins, and -1 means the
            // plan is no longer listed.
            if (Objects.equals(planId, adapter.getData2().get(i).getPlanid())) return i;
        }
        return -1;
    }

    public final void loadCollectPlans() {
        // Sends pageIndex and pageSize as they stand at call time; onRefresh resets both before
        // calling.
        UserHttpHelper.getInstace(this).getCollectPlan(PersonPre.getUserID(),
                PersonPre.getUserToken(), pageIndex, pageSize, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A page size of zero makes the next load-more stop at once with setNoMore, until
                // a refresh sets 30 again.
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object o, PlanSquareResponse response) {
                super.onResultFail(o, response);
                // As on the error path, load-more stops until a refresh.
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(Object o, PlanSquareResponse planSquareResponse) {
                // Offset 0 means a first load or a refresh, so the old rows are dropped before
                // adding, also when the answer holds no data.
                if (pageIndex == 0) {
                    adapter.clear();
                }
                if (planSquareResponse.getData() != null) {
                    adapter.addAllItems(planSquareResponse.getData());
                    // With 30 rows, pageSize stays 30 and more can be loaded; with 12 rows,
                    // pageIndex grows by 12 and the next load-more stops. When data is null, both
                    // keep their old values.
                    pageSize = planSquareResponse.getData().size();
                    pageIndex += pageSize;
                }
                // The refresh or load ends whether or not data came.
                wrapperAdapter.notifyDataSetChanged();
                planList.refreshComplete(0);
                if (adapter.isEmpty2()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public void initWidget(@Nullable Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        adapter = new PlanSquareAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(wrapperAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        planList.addItemDecoration(divider);

        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_plan_favorite");

        // Each row shows a cancel control whose click reaches the listener below with the row
        // position as pos.
        adapter.setShowCancel(true);
        adapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int index, int pos) {
                // Asks for confirmation first; only the dialog's click listener calls
                // deleteCollectPlan2.
                DialogHelper.showEasyDialog(PlanCollectionActivity.this, getString(R.string.cancel_collect_plan_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消收藏
                        deleteCollectPlan2(pos);
                    }
                });
            }
        });

        planList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both are reset before loading, so the first answer clears the list and load-more
                // is allowed again.
                pageIndex = 0;
                pageSize = 30;

                loadCollectPlans();


            }
        });

        planList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short last answer means there is no more: after 30 rows and then 18, the next
                // scroll ends here.
                if (pageSize < 30) {
                    planList.setNoMore(true);
                    return;
                }
                loadCollectPlans();
            }
        });

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the row's plan id and uCount to the plan page.
                OtherPlanActivity.launchForResult(PlanCollectionActivity.this,
                        adapter.getItem2(position).getPlanid(), adapter.getItem2(position).getuCount());
            }
        });
        loadCollectPlans();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; other results stop at the base class.
        if (requestCode == 1060) {
            int delete = -1;
            // Each row whose id is missing from the stored collected ids is a candidate; the loop
            // keeps the last such index, so one result removes at most one row.
            for (int i = 0; i < adapter.getData2().size(); i++) {
                if (!PersonPre.getPlanCollectList().contains(adapter.getData2().get(i).getPlanid())) {
                    delete = i;
                }
            }
            if (delete == -1) return;
            adapter.removeItem(delete);
            // The same offset step as in deleteCollectPlan2.
            if (pageIndex > 0) pageIndex--;
            if (adapter.isEmpty2()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            wrapperAdapter.notifyDataSetChanged();
        }

    }
}
