/*
 * Shows the suggested plans as a pull-to-refresh list that pages through the server in steps of up
 * to 30. offset counts the items already loaded. pageSize starts at 30 and is then overwritten
 * with the size of the last page received. A refresh resets both values and reloads. A load-more
 * request only goes out while the last page was full. Each response appends to the adapter, or
 * replaces its contents when offset is 0.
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
public class PlanSuggestFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    public LRecyclerView suggestList;
    public PlanSquareAdapter planAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public int offset = 0;
    /**
     * Ensures only one divider decoration is added, even if initWidget runs again on the same
     * instance.
     */
    public boolean showedDivider = false;
	public int pageSize = 30;

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
		planAdapter = new PlanSquareAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(planAdapter);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestList.setAdapter(wrapperAdapter);
		if(!showedDivider){
			//分割线
			DividerDecoration divider = new DividerDecoration.Builder(getContext())
					.setHeight(R.dimen.line_width)
					.setColorResource(PersonPre.getDark()?R.color.line_dark:R.color.line_gray)
					.build();
			suggestList.addItemDecoration(divider);
			showedDivider = true;
		}

		suggestList.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A short or failed last page leaves pageSize below 30. For example, if a page
				// returns 12 items, the next scroll to the end marks the list as finished instead
				// of asking the server again.
				if(pageSize<30){
					suggestList.setNoMore(true);
				}else{
					loadPlanSquare();
				}
			}
		});
		suggestList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting offset to 0 also makes the success handler clear the old items before
				// adding the new ones.
				offset = 0;
				pageSize = 30;
				loadPlanSquare();
			}
		});
		wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				OtherPlanActivity.launch(getContext(),planAdapter.getItem2(position).getPlanid(),planAdapter.getItem2(position).getuCount());
			}
		});
		// Starts the list's refresh, and its listener above performs the first load.
		suggestList.refresh();
    }

	public final void loadPlanSquare() {
		int lan = PersonPre.getSystemLanguage();
		// The request asks for pageSize items starting at offset. The other literal arguments stay
		// fixed for this list.
		UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(lan),0, null,-1,-1, offset, pageSize, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Setting pageSize to 0 stops further load-more calls until the user refreshes.
				// The refresh indicator is still closed.
				pageSize = 0;
				wrapperAdapter.notifyDataSetChanged();
				suggestList.refreshComplete(0);
			}

			@Override
			public void onResultError(String message) {
				super.onResultError(message);
				pageSize = 0;
				wrapperAdapter.notifyDataSetChanged();
				suggestList.refreshComplete(0);
			}

			@Override
			public void onStarted() {
				// Turns the progress flag off before the base onStarted runs, so that call sees
				// the flag already cleared.
				setShowProgress(false);
				super.onStarted();
			}

			@Override
			public void onResultSuccess(Object o, PlanSquareResponse result) {
				if (offset == 0) {
					planAdapter.clear();
				}
				if(result.getData()!=null) {
					planAdapter.addAllItems(result.getData());
					// For example, starting from offset 0, a full page of 30 moves offset to 30
					// and keeps load-more enabled; a following page of 12 moves it to 42 and
					// disables it.
					pageSize = result.getData().size();
					offset += pageSize;
				}else{
					// A null data list is treated like an empty page, which ends paging.
					pageSize = 0;
				}
				wrapperAdapter.notifyDataSetChanged();
				suggestList.refreshComplete(0);
			}
		});
	}
}
