/*
 * Lists plans from the plan-square request with 2 as the fourth argument, supporting
 * pull-to-refresh, paging by load-more, and opening a plan when it is tapped. The offset and
 * pageSize fields are shared between the listeners set in initWidget and the callback in
 * reloadPlans. A refresh sets them to 0 and 30, and each response moves them forward or stops
 * paging.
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

@ContentView(R.layout.fragment_suggest_plan)
public class PlanLatestGroupFragment extends BaseFragment {

	@ViewInject(R.id.suggest_list)
	public LRecyclerView suggestList;

	public PlanSquareAdapter planAdapter;

	public LRecyclerViewAdapter wrapperAdapter;

	/**
	 * Start index of the next request. Each successful page adds its own size, and only a refresh
	 * puts it back to 0.
	 */
	public int offset = 0;

	/**
	 * Holds the size of the last page received and is sent as the next request's count. For
	 * example, a first page of 30 then a page of 7 gives offset 37 and pageSize 7, and the next
	 * load-more shows the end footer instead of fetching.
	 */
	public int pageSize = 30;

	/**
	 * Stored on the fragment so the divider is added once, even if initWidget runs again on this
	 * instance.
	 */
	public boolean dividerAdded = false;

	@Override
	public void initWidget(View view) {
		super.initWidget(view);
		planAdapter = new PlanSquareAdapter(getContext());
		wrapperAdapter = new LRecyclerViewAdapter(planAdapter);
		suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
		suggestList.setAdapter(wrapperAdapter);
		if (!dividerAdded) {
			DividerDecoration divider = new DividerDecoration.Builder(getContext())
					.setHeight(R.dimen.line_width)
					.setColorResource(PersonPre.getDark()?R.color.line_dark:R.color.line_gray)
					.build();
			suggestList.addItemDecoration(divider);
			dividerAdded = true;
		}
		suggestList.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Any page shorter than 30, including the 0 set after an error, stops further
				// loading until the next refresh.
				if (PlanLatestGroupFragment.this.pageSize < 30) {
					suggestList.setNoMore(true);
				} else {
					reloadPlans();
				}
			}
		});
		suggestList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reset must happen before reloadPlans reads these fields. Offset 0 also tells
				// the success handler to drop the current rows.
				offset = 0;
				pageSize = 30;
				reloadPlans();
			}
		});

		wrapperAdapter.setOnItemClickListener(new com.github.jdsjlzx.interfaces.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				OtherPlanActivity.launchWithType(PlanLatestGroupFragment.this.getHostActivity(), planAdapter.getItem2(position).getPlanid(),
						planAdapter.getItem2(position).getuCount(), "1");
			}
		});

		// The initial load runs through the refresh listener, so it begins from offset 0.
		suggestList.refresh();

	}

	public final void reloadPlans() {
		UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(),
				PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
				2, null, -1, -1, offset, pageSize,
				new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {

					@Override
					public void onStarted() {
						setShowProgress(false);
						super.onStarted();
					}

					@Override
					public void onResultSuccess(Object data, PlanSquareResponse response) {
						// Only a response to a refresh arrives with offset still 0, so load-more
						// pages are appended.
						if (offset == 0) {
							planAdapter.clear();
						}
						if (response.getData() != null) {
							planAdapter.addAllItems(response.getData());
							pageSize = response.getData().size();
							offset += pageSize;
						} else {
							// A null data list is handled as an empty page and ends paging.
							pageSize = 0;
						}
						wrapperAdapter.notifyDataSetChanged();
						// Ends the loading state whether it came from a refresh or a load-more.
						suggestList.refreshComplete(0);
					}

					@Override
					public void onError(Throwable e, boolean isOnCallback) {
						super.onError(e, isOnCallback);
						// Zeroing pageSize makes the next load-more show the end of the list.
						pageSize = 0;
						wrapperAdapter.notifyDataSetChanged();
						suggestList.refreshComplete(0);
					}

					@Override
					public void onResultError(String error) {
						super.onResultError(error);
						pageSize = 0;
						wrapperAdapter.notifyDataSetChanged();
						suggestList.refreshComplete(0);
					}

				});
	}

}
