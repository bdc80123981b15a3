/*
 * Lists the user's feedback entries page by page and opens the thread screen when one is tapped.
 * initWidget builds the list, wires up pull-to-refresh, load-more and item clicks, then calls
 * initData for the first page. initData and its callback share pageIndex and pageSize. Refresh and
 * returning from a thread reset both fields and reload from the start, while load-more continues
 * from the current offset until a short page arrives. Every callback path ends the refresh
 * animation and shows or hides the empty view depending on whether the adapter holds any items.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ArrowRefreshHeader;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.FeedbackResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_feedback)
public class MyFeedbackActivity extends BaseBibleActivity {

    @ViewInject(R.id.my_feed_list)
    public LRecyclerView feedList;

    @ViewInject(R.id.no_feed_show)
    public TextView emptyView;

    public MyFeedbackAdapter adapter;

    // pageIndex is the offset of the next page, pageSize the size of the last page received
    public int pageIndex = 0, pageSize = 20;

    public LRecyclerViewAdapter wrapperAdapter;

    @Event(value = R.id.activity_back)
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Requests pageSize items starting at pageIndex, along with the stored token. The user is
     * identified by the stored user ID, or by the device UUID when none is stored.
     */
    public final void initData() {
        UserHttpHelper.getInstace(this)
                .findFeedBack(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        pageIndex,
                        pageSize,
                        new BaseHttpCallBack<FeedbackResponse>
                                (FeedbackResponse.class, this) {

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                super.onError(throwable, b);
                                // On an error the list keeps its previous items. The empty view
                                // shows only if nothing had been loaded before.
                                wrapperAdapter.notifyDataSetChanged();
                                feedList.refreshComplete(0);
                                if (adapter.isEmpty2()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultFail(Object o, FeedbackResponse response) {
                                super.onResultFail(o, response);
                                wrapperAdapter.notifyDataSetChanged();
                                feedList.refreshComplete(0);
                                if (adapter.isEmpty2()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onResultSuccess(Object o, FeedbackResponse response) {
                                if (response.getData() != null) {
                                    // An offset of 0 marks a fresh load, so the old rows are
                                    // cleared before the new page is added; later pages are
                                    // appended.
                                    if (pageIndex == 0) {
                                        adapter.clear();
                                    }
                                    // Worked example: a first page of 20 rows gives pageIndex 20
                                    // and pageSize 20, so load-more stays allowed. A following
                                    // page of 7 gives pageIndex 27 and pageSize 7, and the next
                                    // load-more then sets no-more instead of making a request. An
                                    // empty page sets pageSize to 0, which also ends paging.
                                    pageSize = response.getData().size();
                                    pageIndex += pageSize;
                                    adapter.addAllItems(response.getData());
                                    wrapperAdapter.notifyDataSetChanged();
                                    feedList.refreshComplete(0);
                                    feedList.setVisibility(View.VISIBLE);
                                } else {
                                    // When the data list is null, neither the items nor the paging
                                    // fields change.
                                    feedList.refreshComplete(0);
                                }
                                if (adapter.isEmpty2()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The list stays hidden until initData's success callback receives a non-null page. Before
        // that, errors only change the empty view.
        feedList.setVisibility(View.GONE);
        feedList.setRefreshHeader(new ArrowRefreshHeader(this));
        adapter = new MyFeedbackAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        feedList.setLayoutManager(new LinearLayoutManager(this));
        feedList.setAdapter(wrapperAdapter);
        // The divider color follows the dark-mode setting as read once, at setup.
        DividerDecoration itemDecoration = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        feedList.addItemDecoration(itemDecoration);
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped feedback DTO to the thread screen. That screen is started for
                // a result, so onActivityResult below can reload the list.
                FeedbackTalkActivity.launch(MyFeedbackActivity.this,
                        adapter.getItem2(position));
            }
        });
        feedList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both fields go back to their starting values, so the success callback clears the
                // adapter before adding the first page.
                pageIndex = 0;
                pageSize = 20;
                initData();
            }
        });
        feedList.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A last page shorter than 20 is taken as the end of the list, so no request is
                // made.
                if (pageSize >= 20) {
                    initData();
                } else {
                    feedList.setNoMore(true);
                }
            }
        });
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code and reloads from the first page, so the list
        // reflects whatever the thread screen changed.
        pageIndex = 0;
        pageSize = 20;
        initData();
    }
}
