/*
 * Shows a paged list of study groups of type 2 and opens a group's introduction when a row is
 * tapped. initWidget wires the list and then starts a refresh. The refresh resets paging and calls
 * requestSquare, and load-more calls it again while full pages keep arriving. The offset and
 * pageSize fields carry the paging state between the listeners and the network callbacks. Tapping
 * a row goes through openGroupIntroduce, which needs a logged-in user; otherwise promptLogin shows
 * a dialog.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.content.DialogInterface;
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
public class BibleStudyGroupTab3Fragment extends BaseFragment {
    @ViewInject(R.id.data_list)
    public LRecyclerView dataList;
    /**
     * Holds the actual rows; wrapperAdapter wraps it so LRecyclerView can add its refresh header
     * and load-more footer.
     */
    public BibleStudyGroupSquareAdapter squareAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanLayout;

    /**
     * Grows by the size of each received page, so it is always the number of rows loaded since the
     * last refresh.
     */
    public int offset = 0;  //翻页
    /**
     * Used both as the requested page size and, after a response, as the size of the page just
     * received. 0 after an error blocks load-more until a refresh resets it.
     */
    public int pageSize = 30;
    /**
     * Guards against stacking a second divider if initWidget runs again on the same instance.
     */
    public boolean decorationAdded = false;
    /**
     * Sent as the first argument of the square query; it stays null until something assigns it.
     */
    public String keyword;
    public int groupType = 0;

    public BibleStudyGroupTab3Fragment(){
        // Overrides the field's initial 0, so every request from this tab asks for group type 2.
        groupType = 2 ;
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        squareAdapter = new BibleStudyGroupSquareAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(squareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(wrapperAdapter);
        // The divider colour is chosen once from the dark-mode setting at the time it is added.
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
                // Offset 0 makes onResultSuccess clear the adapter and decide whether to show the
                // empty view. Restoring 30 re-enables load-more after an earlier short page or
                // error.
                offset = 0;
                pageSize = 30;
                requestSquare();
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the wrapper adapter, and getItem2 is used to get the
                // group item whose gid is requested.
                long gid = squareAdapter.getItem2(position).getGid();
                openGroupIntroduce(gid);
            }
        });
        // Triggers the refresh listener, so the first page loads as soon as the widget is set up.
        dataList.refresh();
    }

    /**
     * Requests one page starting at offset and pageSize long, in the current system language.
     * Example: first page of 30 gives offset 30, pageSize 30; a second page of 12 gives offset 42,
     * pageSize 12, and the next load-more stops.
     */
    public final void requestSquare() {
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupSquare(keyword, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),null,null,null,groupType, offset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Zero makes the next load-more call setNoMore instead of retrying; only a
                        // refresh restores paging.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        // Ends the refresh or load-more indicator even though nothing was added.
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
                        // Progress display is turned off before the base onStarted runs, so the
                        // list's own indicator is the only one shown.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, BibleStudyGroupSquareResponse objResp) {
                        // The empty view appears only for an empty first page; an empty later page
                        // keeps the already loaded rows visible.
                        if (offset == 0 && (objResp.getData() == null || objResp.getData().isEmpty())) {
                            noPlanLayout.setVisibility(View.VISIBLE);
                            dataList.setVisibility(View.GONE);
                        } else {
                            noPlanLayout.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                        }
                        if (offset == 0) {
                            // Clearing only on offset 0 makes a refresh replace the list while
                            // load-more appends to it.
                            squareAdapter.clear();
                        }
                        if (objResp.getData() != null) {
                            squareAdapter.addAllItems(objResp.getData());
                            // A null data list counts as a zero-length page, which also ends
                            // load-more.
                            pageSize = objResp.getData().size();
                            offset += pageSize;
                        } else {
                            pageSize = 0;
                        }
                        wrapperAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }
                });
    }

    /**
     * 通过id从服务器拉取该小组
     */
    public final void openGroupIntroduce(long gid) {
        // Group details are requested with the user id, so a missing id short-circuits to the
        // login prompt with no request made.
        if(TextUtils.isEmpty(PersonPre.getUserID())) {
            promptLogin();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(),gid,new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class,getContext()){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, BibleStudyGroupResponse obj) {
                try {
                    BibleStudyGroupDto data = obj.getData();
                    // A response without group data ends silently: no screen opens and no event is
                    // logged.
                    if (data == null) {
                        return;
                    }
                    // The group and flag 2 are put into the data messenger before the introduction
                    // activity is started.
                    MyApp.getDataMessenger().putData("BibleStudyGroupDto",data);
                    MyApp.getDataMessenger().putData("flag",2);
                    BibleStudyGroupTab3Fragment.this.startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(BibleStudyGroupTab3Fragment.this.getContext());
                    // "3" marks this tab as the source of the join event.
                    firebaseUtils.getBundle().putString("from","3");
                    firebaseUtils.getBundle().putString("title",data.getTitle());
                    firebaseUtils.doLogEvent("event_study_group_join");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirming the dialog casts the host to BibleStudyGroupActivity and finishes it with a
     * result, so this fragment must be hosted by that activity.
     */
    public final void promptLogin() {
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BibleStudyGroupActivity) getHostActivity()).finishWithResult();
            }
        };
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), cl);
    }
}
