/*
 * Shows a paged, pull-to-refresh list of plans from the plan square request, with a divider
 * between rows. Refresh resets paging and reloads from offset 0; load-more asks for the next page
 * only while the last page came back full. pageSize is both the request size and the size of the
 * last page received, and the response callback updates it together with offset. Tapping a row
 * opens OtherPlanActivity for that plan.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanSquareAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 计划页brand-new
 */
@ContentView(R.layout.fragment_suggest_plan)
public class PlanLatestFragment extends BaseFragment {

    @ViewInject(R.id.suggest_list)
    private LRecyclerView recyclerView;

    private PlanSquareAdapter planAdapter;
    private LRecyclerViewAdapter wrapperAdapter;

    // 分页偏移量
    private int offset = 0;
    // 每页数据条数
    private int pageSize = 30;
    /**
     * Stops the divider being added twice if initWidget runs again on the same instance; its color
     * is fixed by the dark-mode setting at that moment.
     */
    private boolean decorationAdded = false;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        planAdapter = new PlanSquareAdapter(getContext());

        wrapperAdapter = new LRecyclerViewAdapter(planAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(wrapperAdapter);

        if(!decorationAdded){
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ?
                            R.color.line_dark : R.color.line_gray)
                    .build();
            recyclerView.addItemDecoration(divider);
            decorationAdded = true;
        }

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page under 30 items, or a failure that set pageSize to 0, ends loading
                // until the next refresh.
                if (pageSize < 30) {
                    recyclerView.setNoMore(true);
                } else {
                    requestPlanSquare();
                }
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restoring 30 re-enables load-more after a short page or an error.
                offset = 0;
                pageSize = 30;
                requestPlanSquare();
            }
        });

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                OtherPlanActivity.launch(getContext(), planAdapter.getItem2(position).getPlanid(),
                        planAdapter.getItem2(position).getuCount());
            }

        });

        // Starts the first load through the refresh listener, so paging begins from its reset
        // values.
        recyclerView.refresh();
    }

    /**
     * 请求网络计划广场
     */
    private void requestPlanSquare(){
        UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(),
                PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                2,null,-1,-1,offset,pageSize,
                new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class,getContext()){
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Zeroing pageSize stops further load-more; the indicator is still ended
                        // so the list does not stay loading.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String msg) {
                        super.onResultError(msg);
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        // The flag is turned off before super.onStarted() so it is already off
                        // when the base callback starts.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object msg, PlanSquareResponse resp) {
                        // An offset of 0 means this response answers a refresh, so it replaces the
                        // list instead of appending.
                        if (offset==0){
                            planAdapter.clear();
                        }
                        if(resp.getData()!=null) {
                            planAdapter.addAllItems(resp.getData());
                            // Example: a first page of 30 leaves offset 30 and pageSize 30, so
                            // load-more fetches again; a next page of 12 leaves offset 42 and
                            // pageSize 12, and the following load-more marks the list complete.
                            pageSize = resp.getData().size();
                            offset = offset+pageSize;
                        }else {
                            pageSize = 0;
                        }
                        wrapperAdapter.notifyDataSetChanged();
                        recyclerView.refreshComplete(0);
                    }
                });
    }
}
