/*
 * Lists plans from the plan square in a paged pull-to-refresh list. initWidget wires a
 * PlanSquareAdapter inside an LRecyclerViewAdapter, installs refresh, load-more and click
 * listeners, and starts with a refresh. fetchPlanSquare requests pageSize items from offset and,
 * on success, appends them and advances offset; pageSize is then reused to hold the size of the
 * last page, which decides whether load-more fetches again. Refresh resets both fields, and a
 * reply to a request from offset 0 clears the list first.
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

@ContentView(R.layout.fragment_suggest_plan)
public class PlanHotFragment extends BaseFragment {

    @ViewInject(R.id.suggest_list)
    public LRecyclerView suggestList;
    public PlanSquareAdapter adapter;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * offset is the index of the next item to request; pageSize starts as the request size and
     * afterwards holds how many items the last reply contained.
     */
    public int offset = 0, pageSize = 30;
    /**
     * Kept on the instance so a second call to initWidget on the same fragment does not stack
     * another divider.
     */
    public boolean decorationAdded = false;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        adapter = new PlanSquareAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestList.setAdapter(wrapperAdapter);
        if (!decorationAdded) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            suggestList.addItemDecoration(divider);
            decorationAdded = true;
        }
        suggestList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30, including the 0 set on errors, means no more data,
                // so paging stops without a request.
                if (pageSize < 30) {
                    suggestList.setNoMore(true);
                    return;
                }
                fetchPlanSquare();
            }
        });
        suggestList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting from offset 0 makes the success handler clear the old items before
                // adding the new page.
                offset = 0;
                pageSize = 30;
                fetchPlanSquare();
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // getItem2 is called with the wrapper's position; the plan id and getuCount value
                // are passed on to the detail screen.
                OtherPlanActivity.launch(getContext(), adapter.getItem2(i).getPlanid(), adapter.getItem2(i).getuCount());
            }
        });
        // Triggers the first load through the refresh listener above.
        suggestList.refresh();
    }

    public final void fetchPlanSquare() {
        // Sends the user id, token and current language together with the paging window of offset
        // and pageSize.
        UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 1, null, -1, -1, offset, pageSize, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Setting pageSize to 0 makes the next load-more mark the list as finished instead
                // of retrying.
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onResultError(String resultError) {
                super.onResultError(resultError);
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onStarted() {
                // Turns off the progress display for this request before the base callback starts;
                // the list's own refresh indicator covers loading.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object query, PlanSquareResponse resultData) {
                if (offset == 0) {
                    // A page fetched from offset 0 replaces the list; later pages append.
                    adapter.clear();
                }
                if (resultData.getData() != null) {
                    adapter.addAllItems(resultData.getData());
                    // Example: a full first page of 30 sets offset to 30 and allows another load;
                    // a following reply of 12 sets offset to 42 and the next load-more stops.
                    pageSize = resultData.getData().size();
                    offset += pageSize;
                } else {
                    // A null data list is treated like an empty page and ends paging.
                    pageSize = 0;
                }
                wrapperAdapter.notifyDataSetChanged();
                // Ends whichever refresh or load-more indicator is running.
                suggestList.refreshComplete(0);
            }
        });
    }

}
