/*
 * Searches the public group square by the name or ID typed into the search view and shows the
 * results in a paged list with pull-to-refresh and load-more. Tapping a result fetches that
 * group's details and opens the introduction screen. The fields offset and pageSize are the paging
 * state. Refresh and the search button reset them to 0 and 30, and each successful page advances
 * offset by the number of items returned and stores that count in pageSize. Load-more stops once a
 * page comes back with fewer than 30 items, and joinReady keeps taps from starting a second detail
 * request while one is pending.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_join_in_bible_study_group)
public class JoinInBibleStudyGroupActivity extends BaseBibleActivity {

    @ViewInject(R.id.group_list)
    public LRecyclerView groupListView;

    @ViewInject(R.id.no_group_in)
    public LinearLayout noGroupLayout;

    @ViewInject(R.id.view_search)
    public SearchView searchView;

    /**
     * Wraps squareAdapter for the LRecyclerView; list changes are announced through this wrapper,
     * not through squareAdapter itself.
     */
    public LRecyclerViewAdapter wrapAdapter;
    public BibleStudyGroupSquareAdapter squareAdapter;
    /**
     * False while a group-detail request is in flight; each of the three outcomes of that request
     * sets it back to true.
     */
    public boolean joinReady = true;

    /**
     * offset is the index of the next item to request. pageSize starts at 30 and, after a
     * response, holds how many items came back. For example, pages of 30 and then 12 leave offset
     * at 42 and pageSize at 12, so the next load-more marks the list as finished.
     */
    public int offset = 0, pageSize = 30;

    /**
     * The back button closes the screen; the other button opens Capture2Activity.
     */
    @Event(value = {R.id.activity_back, R.id.activity_sq})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_sq:
                startActivity(new Intent(this, Capture2Activity.class));
                break;
        }
    }

    /**
     * Loads one page at the current offset and pageSize. With empty search text it sends no
     * request and only ends the refresh animation, so the list keeps whatever it showed before.
     */
    public final void searchGroups() {
        String text = searchView.getText();
        if (TextUtils.isEmpty(text)) {
            groupListView.refreshComplete(0);
            return;
        }

        // Sends the keyword, the ISO code of the system language, three nulls, the constant 3,
        // then offset and pageSize as the paging window.
        UserHttpHelper.getInstace(this).getBibleStudyGroupSquare(text,
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), null,
                null, null, 3, offset,
                pageSize, new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, this) {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Any failure shows the empty-result layout and hides the list, even if
                        // earlier pages were already loaded.
                        noGroupLayout.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        groupListView.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String msg) {
                        super.onResultError(msg);
                        noGroupLayout.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        groupListView.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        // The progress flag is switched off before the base start handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object response, BibleStudyGroupSquareResponse info) {
                        List<BibleStudySquareDto> result = info.getData();
                        if (result == null || result.isEmpty()) {
                            // The tip appears for any empty page, including a load-more page that
                            // simply had nothing further.
                            showTipsText(getString(R.string.can_not_search_group));
                        }
                        // Only the first page (offset 0) clears the old results and decides
                        // between the empty layout and the list; later pages just append.
                        if (offset == 0) {
                            squareAdapter.clear();
                            if (result == null || result.isEmpty()) {
                                noGroupLayout.setVisibility(View.VISIBLE);
                            } else {
                                noGroupLayout.setVisibility(View.GONE);
                                groupListView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Null data sets pageSize to 0 and leaves offset unchanged. An empty list
                        // also yields 0. Either way the next load-more calls setNoMore instead of
                        // requesting again.
                        if (info.getData() != null) {
                            squareAdapter.addAllItems(result);
                            pageSize = info.getData().size();
                            offset += pageSize;
                        } else {
                            pageSize = 0;
                        }
                        wrapAdapter.notifyDataSetChanged();
                        groupListView.refreshComplete(0);
                    }
                });
    }

    public final void fetchGroupDetail(long gid) {
        // Ignores repeated taps until the pending detail request finishes.
        if (!joinReady) return;
        joinReady = false;
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid,
                new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        joinReady = true;
                    }

                    @Override
                    public void onResultError(String msg) {
                        super.onResultError(msg);
                        joinReady = true;
                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object response, BibleStudyGroupResponse info) {
                        // Re-enabled first, so the user can tap again after coming back from the
                        // introduction screen.
                        joinReady = true;
                        BibleStudyGroupDto dto = info.getData();
                        // The group and a flag value of 2 are handed over through the app's data
                        // messenger rather than intent extras, and must be stored before the
                        // activity starts.
                        MyApp.getDataMessenger().putData("BibleStudyGroupDto", dto);
                        MyApp.getDataMessenger().putData("flag", 2);
                        startActivityClass(BibleStudyGroupIntroduceActivity.class);
                        // Logs a join event with from set to "1" and the group title.
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle()
                                .putString("from", "1");
                        firebaseUtils.getBundle()
                                .putString("title", dto.getTitle());
                        firebaseUtils.doLogEvent("event_study_group_join");
                    }
                }
        );
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        squareAdapter = new BibleStudyGroupSquareAdapter(this);
        squareAdapter.setItemClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewid, int position) {
                // Maps the tapped position to its square item and requests that group's details.
                BibleStudySquareDto item = squareAdapter.getItem2(position);
                openGroupIntro(item.getGid());
            }
        });
        wrapAdapter = new LRecyclerViewAdapter(squareAdapter);
        groupListView.setLayoutManager(new LinearLayoutManager(this));
        groupListView.setAdapter(wrapAdapter);

        groupListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from the first page with the default size of 30.
                offset = 0;
                pageSize = 30;
                searchGroups();
            }
        });

        groupListView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // A short last page means there is nothing more to fetch; otherwise the next page
                // is requested at the advanced offset.
                if (pageSize < 30) {
                    groupListView.setNoMore(true);
                } else {
                    searchGroups();
                }
            }
        });

        searchView.setHint("请输入读经组名称或ID");
        searchView.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the double-click check, so even an ignored second
                // tap closes it; a search then restarts from the first page.
                Tools.getCloseAndKeyborad(mContext);
                if (Tools.isButtonDubleClick()) return;
                offset = 0;
                pageSize = 30;
                searchGroups();
                Tools.getCloseAndKeyborad(mContext);
            }
        });
        // Focuses the search box and opens the keyboard 200 ms after setup, not immediately inside
        // initWidget.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.getSearch_edit().setFocusable(true);
                searchView.getSearch_edit().requestFocus();
                InputMethodUtils.show(mContext, searchView.getSearch_edit());
            }
        }, 200);
    }

    private void openGroupIntro(long gid) {
        fetchGroupDetail(gid);
    }
}
