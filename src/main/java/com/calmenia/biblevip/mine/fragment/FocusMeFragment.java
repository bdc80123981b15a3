/*
 * Shows a paged list of users who follow the current user, with a follower count and a follow or
 * unfollow button on each row. initWidget wires the adapter, pull-to-refresh, load-more and click
 * listeners, then starts loadFollowCount and loadFocusList. pageIndex works as a running item
 * offset and pageSize as the size of the last page received, and load-more stops once a page comes
 * back with fewer than 30 items. Follow changes go through toggleFollow, which updates the row,
 * the locally kept follow list in PersonalPre and the host IdeaFocusActivity. updateAttention lets
 * other code push a changed follow state into a row by user id.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.adapter.FocusListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FocusDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.FocusResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_focus_list)
public class FocusMeFragment extends BaseFragment{

    @ViewInject(R.id.focus_list)
    public LRecyclerView focusList;
    @ViewInject(R.id.no_focus_page)
    public LinearLayout noFocusPage;
    @ViewInject(R.id.list_container)
    public LinearLayout listContainer;
    @ViewInject(R.id.focus_num)
    public TextView focusNum;
    @ViewInject(R.id.shield_man)
    public TextView shieldMan;

    /**
     * adapter holds the rows and wrapAdapter wraps it for LRecyclerView, so after the data
     * changes, notifyDataSetChanged is called on the wrapper.
     */
    public FocusListAdapter adapter;
    public LRecyclerViewAdapter wrapAdapter;
    /**
     * Offset of the next item to request, not a page number. It grows by the number of items each
     * successful load returns and is reset to 0 by pull-to-refresh.
     */
    public int pageIndex = 0;
    /**
     * Item count of the last page received, or 0 after a failed load. onLoadMore compares it with
     * 30 to decide whether another page can exist.
     */
    public int pageSize = 30;
    /**
     * Host activity, cast in initWidget. toggleFollow reads the current user's nickname and icon
     * from it and reports follow changes back to it.
     */
    public IdeaFocusActivity activity;

    /**
     * Sets the follow state of the first row whose user id matches, then redraws that row. A state
     * of -1 returns at once, and an id not in the list is ignored.
     */
    public void updateAttention(String userId,int hasAttention){
        if(hasAttention == -1){
            return;
        }
        int pos = -1;
        for(int i=0;i<adapter.getData2().size();i++){
            if(adapter.getItem2(i).getUserId().equals(userId)){
                pos = i;
                break;
            }
        }
        if(pos != -1){
            FocusDto dto = adapter.getItem2(pos);
            dto.setHasAttention(hasAttention);
            adapter.setItem(dto,pos);
        }

    }

    //关注 取关的刷新逻辑
    public final void toggleFollow(int position) {
        // Sends the opposite of the row's current state (1 - hasAttention): a row at 0 asks to
        // follow and a row at 1 asks to unfollow. The row only changes after the server reports
        // success.
        UserHttpHelper.getInstace(getContext())
                .focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), activity.getUserInfo().getNickName(),
                        activity.getUserInfo().getIcon(),adapter.getItem2(position).getUserId(), 1-adapter.getItem2(position).getHasAttention(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse result) {
                        FocusDto dto = adapter.getItem2(position);
                        // Flips the local state the same way the request did, so the row matches
                        // what was sent.
                        dto.setHasAttention(1-dto.getHasAttention());
                        // Following adds the id to the local follow list and refreshes the host's
                        // own list. Unfollowing drops the host's mark name for that user and
                        // removes the id from the local list.
                        if(dto.getHasAttention() == 1){
                            PersonalPre.addFollow(adapter.getItem2(position).getUserId());
                            activity.refreshMyFocus();
                        }else{
                            activity.removeMarkName(dto.getUserId());
                            PersonalPre.removeFollowList(adapter.getItem2(position).getUserId());
                        }

                        // The host gets the new state for this user id before only this row is
                        // redrawn.
                        activity.updateMyFocus(dto.getUserId(),dto.getHasAttention());
                        adapter.setItem(dto,position);
                    }
                });
    }

    /**
     * Fetches the number shown in focusNum through the focus_me_num format string. The progress
     * indicator is turned off before the base onStarted runs.
     */
    public final void loadFollowCount(){
        UserHttpHelper.getInstace(getContext())
                .followCount(PersonPre.getUserID(),PersonPre.getUserToken(),2,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()){
                    @Override
                    public void onStarted() {
                        this.setShowProgress(false);
                        super.onStarted();
                    }
                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse result) {
                        focusNum.setText(getString(R.string.focus_me_num,result.getData()));
                    }
                });
    }
    public final void loadFocusList(){
        UserHttpHelper.getInstace(getContext())
                .getFocusMe(PersonPre.getUserID(), PersonPre.getUserToken(),
                        pageIndex,pageSize, new BaseHttpCallBack<FocusResponse>(FocusResponse.class,getContext()) {

                    @Override
                    public void onError(Throwable e, boolean b) {
                        super.onError(e, b);
                        // A failed load sets pageSize to 0, so the next load-more marks the list
                        // as having no more items. The refresh spinner is still stopped.
                        pageSize = 0;
                        wrapAdapter.notifyDataSetChanged();
                        focusList.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        this.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object rawResult, FocusResponse result) {
                        super.onResultFail(rawResult, result);
                        pageSize = 0;
                        wrapAdapter.notifyDataSetChanged();
                        focusList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object rawResult, FocusResponse result) {
                        // A load at offset 0 is a first load or a refresh, so old rows are dropped
                        // before the new page is added.
                        if(pageIndex == 0){
                            adapter.clear();
                        }
                        if(result.getData() != null){
                            adapter.addAllItems(result.getData());
                            // Example: a first page of 30 items leaves pageIndex 30 and pageSize
                            // 30, so load-more asks from offset 30. A following page of 12 leaves
                            // pageIndex 42 and pageSize 12, and the next load-more sets no more.
                            pageSize = result.getData().size();
                            pageIndex += pageSize;
                        }else {
                            pageSize = 0;
                        }
                        // The empty page replaces the list whenever no rows are held after the
                        // load, including after a refresh that returned nothing.
                        if(adapter.isEmpty2()){
                            noFocusPage.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }else{
                            noFocusPage.setVisibility(View.GONE);
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        wrapAdapter.notifyDataSetChanged();
                        focusList.refreshComplete(0);

                    }
                });
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (IdeaFocusActivity)getHostActivity();
        adapter = new FocusListAdapter(getContext(),false);
        wrapAdapter = new LRecyclerViewAdapter(adapter);
        focusList.setLayoutManager(new LinearLayoutManager(getContext()));
        focusList.setAdapter(wrapAdapter);
        focusList.setFooterViewColor(R.color.transparent, R.color.transparent,
                PersonPre.getDark()?R.color.dark_normal_color:R.color.back_gray_light);
        shieldMan.setVisibility(View.GONE);
        focusList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageIndex 0 makes the success handler clear the old rows. Resetting pageSize to
                // 30 undoes a short or failed last page, so load-more works again.
                pageIndex = 0;
                pageSize = 30;
                FocusMeFragment.this.loadFocusList();
            }
        });
        focusList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fewer than 30 items in the last page means no further page is requested.
                if(pageSize < 30){
                    focusList.setNoMore(true);
                }else{
                    loadFocusList();
                }
            }
        });

        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row opens that user's personal page.
                PersonPageActivity.launchPersonPage2(getHostActivity(),adapter.getItem2(position).getUserId());
            }
        });

        adapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                // Unfollowing a user asks for confirmation first, while following runs without a
                // dialog.
                if(adapter.getItem2(position).getHasAttention() == 1){
                    DialogHelper.showEasyDialog(getContext(),getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            toggleFollow(position);
                        }
                    });
                }else{
                    toggleFollow(position);
                }
            }
        });

        // Both loads start only after the adapters, views and listeners are set, because their
        // callbacks use them.
        this.loadFollowCount();
        this.loadFocusList();
    }

}
