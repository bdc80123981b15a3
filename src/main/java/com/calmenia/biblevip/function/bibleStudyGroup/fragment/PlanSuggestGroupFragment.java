/*
 * Shows a paged list of recommended plans from the plan-square service, with pull-to-refresh,
 * load-more and tap-to-open. A refresh resets offset and pageSize and fetches the first page. Each
 * successful response appends its items, advances offset by the number received and stores that
 * number in pageSize. Load-more reads pageSize as a "last page was full" flag: fewer than 30
 * items, a null data list or any failed request leaves it below 30, and paging stops until the
 * next refresh. The first load starts from the refresh() call at the end of initWidget.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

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
 * 推荐小组
 */
@ContentView(R.layout.fragment_suggest_plan)
public class PlanSuggestGroupFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView recyclerView;
    PlanSquareAdapter adapter;
    //通过这个去设置头部和脚部
    LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Number of items loaded so far; used as the start index of the next request.
     */
    int offset=0;
    /**
     * Holds the requested size, then is overwritten with the count actually returned; a value of
     * 30 means another page may exist.
     */
    int pageSize=30;
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        adapter = new PlanSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(lRecyclerViewAdapter);

        // The flag lives on the fragment, so if initWidget runs again for this instance, no second
        // divider is stacked on the list.
        if(isAddDecoration == false) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark()?R.color.line_dark:R.color.line_gray)
                    .build();
            recyclerView.addItemDecoration(divider);
            isAddDecoration = true;
        }
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: the previous response held 12 items, so pageSize is 12 and the list is
                // marked as having no more pages instead of sending another request.
                if(pageSize <30){//没有下一页啦
                    recyclerView.setNoMore(true);
                }else{
                    requestPlanSquare();
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both must be reset: offset so that the first page is fetched and the old items
                // are cleared on success, and pageSize so that the request asks for 30 items.
                offset=0;
                pageSize = 30;
                requestPlanSquare();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //打开计划
                OtherPlanActivity.launchWithType(getHostActivity(),adapter.getItem2(position).getPlanid(),adapter.getItem2(position).getuCount(),"1");
            }
        });
        recyclerView.refresh();
    }

    private void requestPlanSquare() {
        // The fixed 0, null, -1 and -1 arguments are sent unchanged with every request; only
        // offset and pageSize vary between pages.
        UserHttpHelper.getInstace(getContext())
                .getPlanSquare(
                        PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                        0,
                        null,
                        -1,
                        -1,
                        offset,
                        pageSize,
                        new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class,getContext()){
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                // Setting pageSize to 0 makes the next load-more call setNoMore,
                                // so a failure halts paging until the user refreshes.
                                pageSize =0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                // Ends the refresh or load-more indicator even on failure, so the
                                // list does not stay in a loading state.
                                recyclerView.refreshComplete(0);
                            }

                            @Override
                            public void onResultError(String result) {
                                super.onResultError(result);
                                pageSize =0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                recyclerView.refreshComplete(0);
                            }

                            @Override
                            public void onStarted() {
                                // Turned off before super.onStarted runs, so that call already
                                // sees the progress display disabled.
                                setShowProgress(false);
                                super.onStarted();
                            }
                            @Override
                            public void onResultSuccess(Object result, PlanSquareResponse httpPlanResp) {
                                // offset is 0 only for the first page after a refresh, so the old
                                // items are cleared just before the new first page is added.
                                if(offset==0){
                                    adapter.clear();
                                }
                                if(httpPlanResp.getData()!=null) {
                                    adapter.addAllItems(httpPlanResp.getData());

                                    // Example: at offset 30, a reply of 30 items gives offset 60
                                    // and pageSize 30, so load-more may fetch again; a reply of 8
                                    // items gives offset 38 and pageSize 8, which ends paging.
                                    pageSize = httpPlanResp.getData().size();
                                    offset+=pageSize;
                                }else{
                                    pageSize =0;
                                }

                                lRecyclerViewAdapter.notifyDataSetChanged();
                                recyclerView.refreshComplete(0);
                            }
                        }
                );
    }

    //避免重复添加
    boolean isAddDecoration =false;
}
