/*
 * Shows a paged, pull-to-refresh list of study groups of type 0 from the group-square endpoint,
 * and opens a group's details when a row is tapped. initWidget wires the list, divider and
 * listeners, then triggers a refresh. The refresh listener resets the paging state and calls
 * refreshList, whose callback fills the adapter and advances offset. The offset and pageSize
 * fields are shared by the listeners and the callbacks and carry the paging state from one request
 * to the next. Tapping a row goes through showItem, which needs a logged-in user, fetches the
 * group's details and hands them to the introduce screen.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bible_study_group_tab)
public class BibleStudyGroupTab1Fragment extends BaseFragment {
    @ViewInject(R.id.data_list)
    public LRecyclerView dataListView;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout emptyView;

    /**
     * Number of items already loaded. It is sent as the request's start position and grows by the
     * size of each returned page.
     */
    public int offset = 0;
    /**
     * Sent as the requested page size, then overwritten with the number of items the last response
     * returned (0 after an error). The load-more listener compares it with 30.
     */
    public int pageSize = 30;
    public String keyword;
    public boolean isDecorator = false;
    /**
     * Group type sent with each square request. This tab uses 0.
     */
    public int GROUP_TYPE = 0;

    public BibleStudyGroupSquareAdapter adapter;
    public LRecyclerViewAdapter wrappedAdapter;


    public final void refreshList() {
        // Requests one page at offset/pageSize with the current keyword and the ISO code derived
        // from the system language setting. The three nulls and GROUP_TYPE fill the remaining
        // arguments.
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupSquare(keyword, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), null, null, null, GROUP_TYPE,
                offset, pageSize, new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {
                    @Override
                    public void onError(Throwable t, boolean isOnCallback) {
                        super.onError(t, isOnCallback);
                        // With pageSize at 0, the next load-more call marks the list as having no
                        // more items, until a pull-to-refresh sets it back to 30.
                        pageSize = 0;
                        wrappedAdapter.notifyDataSetChanged();
                        dataListView.refreshComplete(
                                0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        pageSize = 0;
                        wrappedAdapter.notifyDataSetChanged();
                        dataListView.refreshComplete(
                                0);
                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object t, BibleStudyGroupSquareResponse response) {
                        // The empty view replaces the list only when the first page is empty. An
                        // empty later page leaves the rows already loaded visible.
                        if (offset == 0 && (response.getData() == null || response.getData().isEmpty())) {
                            emptyView.setVisibility(View.VISIBLE);
                            dataListView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            dataListView.setVisibility(View.VISIBLE);
                        }
                        if (offset == 0) {
                            // A first-page result replaces the existing rows instead of being
                            // appended to them.
                            adapter.clear();
                        }
                        if (response.getData() != null) {
                            adapter.addAllItems(response.getData());
                            // Example: a full first page of 30 leaves pageSize 30 and offset 30. A
                            // second page of 12 then gives pageSize 12 and offset 42, so the next
                            // load-more stops.
                            pageSize = response.getData().size();
                            offset += pageSize;

                        } else {
                            pageSize = 0;
                        }
                        wrappedAdapter.notifyDataSetChanged();
                        dataListView.refreshComplete(
                                0);
                    }
                });
    }

    public final void showItem(long gid) {
        // Without a stored user ID, no detail request is sent and the login notice is shown
        // instead.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showLoginDialog();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, getContext()) {


            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, BibleStudyGroupResponse response) {
                try {
                    BibleStudyGroupDto dto = response.getData();
                    if (dto == null) return;
                    // The DTO and flag 2 are stored in the app-wide messenger before the introduce
                    // activity is started.
                    MyApp.getDataMessenger().putData("BibleStudyGroupDto", dto);
                    MyApp.getDataMessenger().putData("flag", 2);
                    startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    // Logs the join event with source "3" and the group title. Any exception
                    // thrown in this block, including by the steps above, is printed and
                    // swallowed.
                    FirebaseUtils firebaseUtils = new FirebaseUtils(BibleStudyGroupTab1Fragment.this.getContext());
                    firebaseUtils.getBundle().putString("from", "3");
                    firebaseUtils.getBundle().putString("title", dto.getTitle());
                    firebaseUtils.doLogEvent("event_study_group_join");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void showLoginDialog() {
        // Confirming the dialog finishes the host activity with a result. The cast requires the
        // host to be a BibleStudyGroupActivity.
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), (dialogInterface, i) -> {
            ((BibleStudyGroupActivity) getHostActivity()).finishWithResult();
        });
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        adapter = new BibleStudyGroupSquareAdapter(getContext());
        wrappedAdapter = new LRecyclerViewAdapter(adapter);
        dataListView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataListView.setAdapter(wrappedAdapter);
        // Only the first initWidget call on this instance adds the divider. Its colour follows the
        // dark-mode setting at that moment.
        if (!isDecorator) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            dataListView.addItemDecoration(divider);
            isDecorator =true;
        }

        dataListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than 30 means there is nothing more to load
                if (pageSize < 30) {
                    dataListView.setNoMore(true);
                } else {
                    refreshList();
                }
            }
        });
        dataListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes refreshList ask for the first 30 items and clear the
                // adapter when they arrive.
                offset = 0;
                pageSize = 30;
                refreshList();
            }
        });
        wrappedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the group id of the tapped row through the inner adapter.
                long gid = adapter.getItem2(position).getGid();
                showItem(gid);
            }
        });
        // Starts the refresh path right away, so the first page loads as soon as the widget is set
        // up.
        dataListView.refresh();
    }
}
