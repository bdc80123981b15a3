/*
 * Shows the current user's list of followed people, fetched from the server page by page, and lets
 * the user follow or unfollow each one and set a mark name for them. initWidget wires up the list,
 * then requests the follow count and the first page. After that, fetchFocusList handles both
 * refresh and load-more through the shared offset and pageSize fields. Follow changes and mark
 * edits go to the server first and are applied to the adapter row only in the success callback.
 * They are also passed to the host IdeaFocusActivity.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.calmenia.biblevip.mine.ShieldActivity;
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
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_focus_list)
public class MyFocusFragment extends BaseFragment {

    @ViewInject(R.id.focus_list)
    public LRecyclerView focusList;

    @ViewInject(R.id.no_focus_page)
    public LinearLayout noFocusContainer;

    @ViewInject(R.id.list_container)
    public LinearLayout listContainer;

    @ViewInject(R.id.focus_num)
    public TextView focusNum;


    public FocusListAdapter focusListAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public IdeaFocusActivity ideaFocusActivity;
    /**
     * Index of the next row to request. It is reset to 0 on refresh and advanced by the number of
     * rows each successful page returns.
     */
    public int offset = 0;
    /**
     * Holds the size of the next request, and after a response, the number of rows that response
     * returned. Load-more treats any value under 30 as the end of the list, and failures set it to
     * 0 for the same effect.
     */
    public int pageSize = 30;
    /**
     * Replaced on each showEditMarkDialog call; the confirm and cancel handlers dismiss the dialog
     * created last.
     */
    public AlertDialog editDialog;
    public EditText markEdit;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host is cast unconditionally, so this fragment can only live in IdeaFocusActivity;
        // any other host throws ClassCastException here.
        ideaFocusActivity = (IdeaFocusActivity) getHostActivity();
        focusListAdapter = new FocusListAdapter(getContext(), true);
        wrapperAdapter = new LRecyclerViewAdapter(focusListAdapter);
        focusList.setLayoutManager(new LinearLayoutManager(getContext()));
        focusList.setAdapter(wrapperAdapter);
        // The footer colour follows the dark setting read once at setup.
        focusList.setFooterViewColor(R.color.transparent, R.color.transparent,  PersonPre.getDark()?R.color.dark_normal_color:R.color.back_gray_light);

        focusList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restoring pageSize to 30 matters: a short or failed earlier page leaves it below
                // 30, which would otherwise make the next load-more report no more rows.
                offset = 0;
                pageSize = 30;

                fetchFocusList();
            }
        });

        focusList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: pages of 30 and then 12 leave offset 42 and pageSize 12, so the next
                // load-more stops here instead of sending another request.
                if (pageSize < 30) {
                    focusList.setNoMore(true);
                } else {
                    fetchFocusList();
                }
            }
        });

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PersonPageActivity.launchPersonPage2(getHostActivity(), focusListAdapter.getItem2(position).getFollowedId());
            }
        });


        focusListAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int resId, int position) {
                switch (resId) {
                    // Tapping the name area opens the mark editor, prefilled with the row's
                    // current mark.
                    case R.id.focus_name_container:
                        showEditMarkDialog(focusListAdapter.getItem2(position).getMarkName(), position);
                        break;

                    case R.id.focus_text:
                        // hasAttention is 1 while followed. Unfollowing asks for confirmation
                        // first, while following again goes straight to the server.
                        if (focusListAdapter.getItem2(position).getHasAttention() == 1) {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleFollow(position);
                                }
                            });
                        } else {
                            toggleFollow(position);
                        }
                        break;
                }
            }
        });



        // The count and the first page are requested independently; neither waits for the other.
        loadFocusCount();
        fetchFocusList();
    }


    public void refreshList(){
        focusList.refresh();
    }


    /**
     * 用于监听关注状态改变
     */
    public void onAttentionChanged(String userId,int attentionStatus){
        // A status of -1 is ignored. Any other value is written as is into the first row whose
        // followedId equals userId, and nothing changes if no row matches.
        if(attentionStatus == -1){
            return;
        }
        int changePosition = -1;
        for (int i = 0; i < focusListAdapter.getData2().size(); i++) {
            if(focusListAdapter.getItem2(i).getFollowedId().equals(userId)){
                changePosition = i;
                break;
            }
        }
        if(changePosition != -1){
            FocusDto focusDto = focusListAdapter.getItem2(changePosition);
            focusDto.setHasAttention(attentionStatus);
            focusListAdapter.setItem(focusDto,changePosition);
        }

    }



    public final void loadFocusCount() {
        // The literal 1 is passed through as followCount's third argument, and the number returned
        // in data is formatted into my_focus_num.
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object rawResult, CommonResponse data) {
                focusNum.setText(getString(R.string.my_focus_num, data.getData()));
            }
        });
    }


    public final void updateMark(String mark, int position) {
        // The row's attentionId, not its followedId, identifies the follow relation being marked.
        UserHttpHelper.getInstace(getContext())
                .postMarks(PersonPre.getUserID(), PersonPre.getUserToken(), focusListAdapter.getItem2(position).getAttentionId(), mark, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse data) {
                        // Only a server result of 1 changes anything. In that case the row gets
                        // the new mark, and the host activity also stores it keyed by followedId.
                        // Otherwise the old mark stays, even though the dialog has already closed.
                        if (data.getData() == 1) {
                            final FocusDto focusDto = focusListAdapter.getItem2(position);
                            focusDto.setMarkName(mark);
                            ideaFocusActivity.putMarkName(focusDto.getFollowedId(), mark);
                            focusListAdapter.setItem(focusDto, position);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }


    public final void showEditMarkDialog(String mark, final int position) {
        editDialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_only_edit, null);
        // The dialog view is inflated outside the fragment's own layout, so the current skin is
        // applied to it explicitly.
        SkinManager.getInstance().injectSkin(dialogView);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        markEdit = dialogView.findViewById(R.id.dialog_edit);
        title.setText(R.string.edit_mark);
        markEdit.setHint(R.string.please_input_mark);
        // A null or empty mark leaves the field blank so that the hint shows.
        if (!TextUtils.isEmpty(mark)) {
            markEdit.setText(mark);
        }

        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, including an empty string, and the dialog closes at
                // once, without waiting for the server.
                updateMark(markEdit.getText().toString(), position);
                editDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.setView(dialogView);
        editDialog.show();
    }

    public final void toggleFollow(int position) {
        // The requested status is 1 - hasAttention, so 1 becomes 0 (unfollow) and 0 becomes 1
        // (follow). The current user's nickname and icon from the host activity are sent along
        // with it.
        UserHttpHelper.getInstace(getContext()).focusPerson(PersonPre.getUserID(),
                PersonPre.getUserToken(),ideaFocusActivity.getUserInfo().getNickName(),ideaFocusActivity.getUserInfo().getIcon(),
                focusListAdapter.getItem2(position).getFollowedId(),1 - focusListAdapter.getItem2(position).getHasAttention(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse data) {
                        // The same 1 - x flip is applied locally only after success, so a failed
                        // request leaves the row unchanged. Unfollowing also drops the mark name
                        // held by the host and removes the id from PersonalPre's follow list,
                        // while following adds the id back. Either way, the host is told the new
                        // status.
                        FocusDto item = focusListAdapter.getItem2(position);
                        item.setHasAttention(1 - item.getHasAttention());
                        if (item.getHasAttention() == 1) {
                            PersonalPre.addFollow(focusListAdapter.getItem2(position).getFollowedId());
                        } else {
                            ideaFocusActivity.removeMarkName(item.getFollowedId());
                            PersonalPre.removeFollowList(focusListAdapter.getItem2(position).getFollowedId());
                        }
                        ideaFocusActivity.updateFocusMe(item.getFollowedId(), item.getHasAttention());
                        focusListAdapter.setItem(item, position);
                    }
                });

    }

    /**
     * xUtils binds this private method to clicks on shield_man, which opens ShieldActivity; the id
     * check repeats the binding's filter.
     */
    @Event(R.id.shield_man)
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shield_man) {
            startActivityClass(ShieldActivity.class);
        }
    }


    /**
     * Requests pageSize rows starting at offset. Both refresh and load-more end here, and the
     * callbacks update the paging fields that decide whether another page is fetched.
     */
    public final void fetchFocusList() {
        UserHttpHelper.getInstace(getContext())
                .getMyFocus(PersonPre.getUserID(), PersonPre.getUserToken(), offset, pageSize, new BaseHttpCallBack<FocusResponse>(FocusResponse.class, getContext()) {
                    @Override
                    public void onError(Throwable throwable, boolean flag) {
                        super.onError(throwable, flag);
                        // Setting pageSize to 0 makes the next load-more call setNoMore instead of
                        // retrying; only a refresh restores it to 30.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        focusList.refreshComplete(0);
                    }

                    @Override
                    public void onResultFail(Object rawResult, FocusResponse data) {
                        super.onResultFail(rawResult, data);
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        focusList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object rawResult, FocusResponse data) {
                        // An offset of 0 means a first load or a refresh, so old rows are cleared
                        // only after new data has arrived; at any other offset, rows are appended.
                        if (offset == 0) {
                            focusListAdapter.clear();
                        }

                        if (data.getData() != null) {
                            focusListAdapter.addAllItems(data.getData());
                            // Example: a full page of 30 fetched from offset 30 moves offset to 60
                            // and keeps pageSize at 30 for the next request.
                            pageSize = data.getData().size();
                            offset += pageSize;
                        } else {
                            pageSize = 0;
                        }

                        // An empty adapter swaps the whole list container for the no-follow page.
                        if (focusListAdapter.isEmpty2()) {
                            noFocusContainer.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);

                        } else {
                            noFocusContainer.setVisibility(View.GONE);
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        wrapperAdapter.notifyDataSetChanged();
                        // Ends the refresh or load-more indicator, whichever one started this
                        // request.
                        focusList.refreshComplete(0);
                    }
                });
    }

}
