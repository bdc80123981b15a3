/*
 * Shows a paged, pull-to-refresh list of study groups of type 1 from the group-square endpoint,
 * and opens a tapped group's details. After setting up the list, initWidget triggers a refresh.
 * Its listener zeroes offset, restores pageSize to 30 and calls refreshList, whose callback fills
 * the adapter and moves offset forward. The load-more listener reads pageSize, as left by the last
 * response, to decide whether to fetch again. showItem requires a stored user ID, loads the
 * group's details and starts the introduce screen with them.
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
public class BibleStudyGroupTab2Fragment extends BaseFragment {

    @ViewInject(R.id.data_list)
    public LRecyclerView dataListView;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout emptyView;

    /**
     * Count of items loaded so far. It is used as the start position of the next request.
     */
    public int offset = 0;
    /**
     * Page size sent with the request, replaced afterwards by the number of items actually
     * returned, or by 0 on any error.
     */
    public int pageSize = 30;
    public String keyword;
    public boolean isDecorator = false;
    /**
     * Group type sent with every square request. This tab uses 1.
     */
    public int GROUP_TYPE = 1;

    public BibleStudyGroupSquareAdapter adapter;
    public LRecyclerViewAdapter wrappedAdapter;

    public final void refreshList(){
        // Fetches one page using keyword, the ISO code derived from the system language setting,
        // GROUP_TYPE and the current offset and pageSize.
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupSquare(keyword, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),null,null,null,GROUP_TYPE, offset, pageSize, new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                super.onError(t, isOnCallback);
                // A zero pageSize makes the next load-more mark the list as finished.
                // Pull-to-refresh is what resets it.
                pageSize =0;
                wrappedAdapter.notifyDataSetChanged();
                dataListView.refreshComplete(0);
            }

            @Override
            public void onResultError(String errorMessage) {
                super.onResultError(errorMessage);
                pageSize =0;
                wrappedAdapter.notifyDataSetChanged();
                dataListView.refreshComplete(0);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, BibleStudyGroupSquareResponse response) {
                // The empty view shows only for an empty first page. Later empty pages leave the
                // loaded rows on screen.
                if(offset==0&&(response.getData()==null||response.getData().isEmpty())){
                    emptyView.setVisibility(View.VISIBLE);
                    dataListView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    dataListView.setVisibility(View.VISIBLE);
                }
                // At offset 0 the old rows are dropped, so a refresh replaces the list instead of
                // extending it.
                if(offset==0){
                    adapter.clear();
                }
                if(response.getData()!=null){
                    adapter.addAllItems(response.getData());
                    // Example: a first response of 30 items leaves pageSize 30 and offset 30. A
                    // following response of 5 sets pageSize 5 and offset 35, and the next
                    // load-more calls setNoMore.
                    pageSize= response.getData().size();
                    offset +=pageSize;

                }else{
                    pageSize =0;
                }
                wrappedAdapter.notifyDataSetChanged();
                dataListView.refreshComplete(0);
            }
        });
    }

    public final void showItem(long gid){
        // No user ID means no detail request. The login notice is shown instead.
        if(TextUtils.isEmpty(PersonPre.getUserID())){
            showLoginDialog();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(),gid,new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, getContext()) {


            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, BibleStudyGroupResponse response) {
                try{
                    BibleStudyGroupDto dto = response.getData();
                    if(dto==null)return;
                    // The DTO and flag 2 go into the app-wide messenger before the introduce
                    // activity is started.
                    MyApp.getDataMessenger().putData("BibleStudyGroupDto", dto);
                    MyApp.getDataMessenger().putData("flag", 2);
                    startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    // Records the join event with source "3" and the group's title. Exceptions in
                    // this block are printed rather than rethrown.
                    FirebaseUtils firebaseUtils = new FirebaseUtils(BibleStudyGroupTab2Fragment.this.getContext());
                    firebaseUtils.getBundle().putString("from","3");
                    firebaseUtils.getBundle().putString("title",dto.getTitle());
                    firebaseUtils.doLogEvent("event_study_group_join");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public final void showLoginDialog(){
        // The dialog's confirm action finishes the host with a result. The cast means this
        // fragment must be hosted by a BibleStudyGroupActivity.
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), (dialogInterface, i) -> {
            ((BibleStudyGroupActivity)getHostActivity()).finishWithResult();
        });
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        adapter = new BibleStudyGroupSquareAdapter(getContext());
        wrappedAdapter = new LRecyclerViewAdapter(adapter);
        dataListView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataListView.setAdapter(wrappedAdapter);
        // The isDecorator flag keeps repeated initWidget calls on this instance from adding a
        // second divider.
        if(!isDecorator){
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark()?R.color.line_dark:R.color.line_gray)
                    .build();
            dataListView.addItemDecoration(divider);
            isDecorator = true;
        }

        dataListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than 30 means there is nothing more to load
                if(pageSize <30){
                    dataListView.setNoMore(true);
                }else{
                    refreshList();
                }
            }
        });
        dataListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes refreshList request the first 30 items and clear the
                // adapter when they arrive.
                offset =0;
                pageSize =30;
                refreshList();
            }
        });
        wrappedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Takes the group id of the tapped row from the inner adapter.
                long gid=adapter.getItem2(position).getGid();
                showItem(gid);
            }
        });
        // Kicks off the refresh path immediately, so the first page loads when the widget is set
        // up.
        dataListView.refresh();
    }
}
