/*
 * Shows a paged list of study groups filtered by groupType, refreshing on pull and appending on
 * load-more. initWidget wires the list and starts a refresh; both the refresh and the load-more
 * listener go through requestSquare. The offset and pageSize fields carry the paging state between
 * the listeners and the network callbacks. Unlike the tab-3 variant, it has no empty-state view
 * and does nothing on row taps.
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
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bible_study_group_tab)
public class BibleStudyGroupTabFragment extends BaseFragment {
    @ViewInject(R.id.data_list)
    public LRecyclerView dataList;
    public BibleStudyGroupSquareAdapter squareAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Starts at 0 and grows by the size of each received page; refresh sets it back to 0.
     */
    public int offset;  //翻页
    /**
     * Starts at 0, but the initial refresh sets it to 30 before the first request. Afterwards it
     * holds the size of the last page received.
     */
    public int pageSize;
    public boolean decorationAdded;
    public String keyword;
    /**
     * Defaults to 0 and is sent unchanged as the group type of every request; no code here assigns
     * it.
     */
    public int groupType;

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        squareAdapter = new BibleStudyGroupSquareAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(squareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(wrapperAdapter);
        // Prevents a second divider from being stacked if initWidget runs again on the same
        // instance.
        if (!decorationAdded) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark()?R.color.line_dark:R.color.line_gray)
                    .build();
            dataList.addItemDecoration(divider);
            decorationAdded = true;
        }
        dataList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than 30 items means there is nothing more to load
                if (pageSize < 30) {
                    dataList.setNoMore(true);
                } else {
                    requestSquare();
                }
            }
        });
        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset 0 makes the next success clear the adapter, and 30 re-enables load-more
                // after a short page or an error.
                offset = 0;
                pageSize = 30;
                requestSquare();
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        // Triggers the refresh listener, so the first page loads immediately.
        dataList.refresh();
    }

    /**
     * Requests pageSize rows from offset in the current system language. Example: pages of 30 then
     * 5 leave offset 35 and pageSize 5, so the next load-more calls setNoMore.
     */
    public final void requestSquare() {
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupSquare(keyword, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),null,null,null,groupType, offset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Zero stops further load-more requests until a refresh resets pageSize.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }


                    @Override
                    public void onResultError(String returnCode) {
                        super.onResultError(returnCode);
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);

                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, BibleStudyGroupSquareResponse objResp) {
                        // A refresh replaces the rows; later pages are appended.
                        if (offset == 0) {
                            squareAdapter.clear();
                        }
                        if (objResp.getData() != null) {
                            squareAdapter.addAllItems(objResp.getData());
                            pageSize = objResp.getData().size();
                            offset += pageSize;
                        } else {
                            // A missing data list is treated as an empty page, which ends
                            // load-more.
                            pageSize = 0;
                        }
                        wrapperAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }
                });
    }

}
