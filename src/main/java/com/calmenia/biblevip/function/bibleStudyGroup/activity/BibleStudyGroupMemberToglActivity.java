/*
 * Lists a study group's members so that one of them can be picked for a role transfer. initWidget
 * reads the group id and leader list from dataM, fetches members through UserHttpHelper, and fills
 * a RecyclerView whose rows get a title by matching against those leaders. The search box clears
 * the list and fetches again with a keyword. Tapping a row opens a confirmation dialog, and the
 * request it triggers finishes the activity with RESULT_OK when the server answers data 1. The
 * group id and leader list are saved to the Bundle, the list as Gson JSON, so they survive
 * recreation.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_member_togl)
public class BibleStudyGroupMemberToglActivity extends BaseBibleActivity {

    @ViewInject(R.id.recycler_member)
    public RecyclerView memberRecycler;
    @ViewInject(R.id.search_edit)
    public ClearableEditTextWithIcon searchEdit;
    @ViewInject(R.id.view_search)
    public SearchView searchView;
    public long groupId;
    public CommonRecyclerAdapter<BibleStudyGroupMembersDto> adapter;
    /**
     * Leader entries handed in through dataM; getRoleName reads titles from here, not from the
     * leaders in the fetched response.
     */
    public List<LeadersDto> leaders;
    /**
     * Paging values sent with every member request; the search handler resets them to 0 and 30
     * before fetching again.
     */
    public int page = 0;
    public int pageSize = 30;
    /**
     * Search text sent with each request; it starts empty and is replaced from searchEdit on each
     * search.
     */
    public String keyword = "";
    /**
     * Drops the call when Tools.isButtonDubleClick reports a repeated tap; otherwise it requests
     * the current keyword and page.
     */
    public final void getGroupMember(boolean showProgress) {
        if (Tools.isButtonDubleClick()){
            return;
        }
        requestGroupMember(showProgress);
    }

    private void requestGroupMember(boolean showProgress) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupMembers(
                groupId,
                0,
                keyword,
                page,
                pageSize,
                new BaseHttpCallBack<BibleStudyGroupMembersResponse>(BibleStudyGroupMembersResponse.class,this){
                    @Override
                    public void onStarted() {
                        // The flag is set before super.onStarted runs, so it is already in place
                        // when the base callback handles the start.
                        setShowProgress(showProgress);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object returnObj, BibleStudyGroupMembersResponse BaseResponseModel) {
                        super.onResultSuccess(returnObj, BaseResponseModel);
                        mergeMembers(BaseResponseModel);
                    }
                }
        );
    }

    /**
     * Scans the passed-in leaders and returns the role-2 title or the role-1 title for the first
     * matching entry with one of those roles; if nothing matches, it returns an empty string. It
     * throws if userId or leaders is null.
     */
    public final String getRoleName(String userId){
        for (LeadersDto leaderDto:leaders){
            if (userId.equals(leaderDto.getUserId())){
                if (leaderDto.getRoles() == 2){
                    return "组长";
                }else if (leaderDto.getRoles() == 1){
                    return "副组长";
                }
            }
        }
        return "";
    }

    /**
     * Drops role-2 entries from the response's leaders, then appends all plain members. Example:
     * leaders [A role 2, B role 1] and members [C] give [B, C], so B appears before the members
     * and A is not listed.
     */
    public final void mergeMembers(BibleStudyGroupMembersResponse response) {
        List<BibleStudyGroupMembersDto> leaders = response.getData().getLeaders();
        List<BibleStudyGroupMembersDto> noLeaders = new ArrayList<>();
        for (BibleStudyGroupMembersDto member : leaders){
            if (member.getRoles() != 2){
                noLeaders.add(member);
            }
        }
        noLeaders.addAll(response.getData().getMembers());
        // An empty result leaves the adapter untouched.
        if (noLeaders.isEmpty())
            return;
        adapter.addData(noLeaders);
    }

    public final void bindMemberList(ViewHolder holder, BibleStudyGroupMembersDto memberDto, int position) {

        ImageView img = (ImageView) holder.getView(R.id.person_avatar);//头像
        GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(memberDto.getUserId()), img);

        TextView name = (TextView) holder.getView(R.id.tv_user_name);
        name.setText(memberDto.getNickname());
        name.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        // Join and last days are day counts, multiplied by 86,400,000 to get milliseconds; the L
        // suffixes make the product long, since an int would overflow beyond about 24 days.
        String joinday = DateStampUtils.formatUnixTime2(memberDto.getJoinday() * 24L * 3600L * 1000L);
        String lastday = DateStampUtils.formatUnixTime2(memberDto.getLastday() * 24L * 3600L * 1000L);
        holder.setText(R.id.tv_checkin_count, this.getString(R.string.all_punches) + memberDto.getCheckinCount());
        holder.setText(R.id.tv_joinday, this.getString(R.string.join_time) + joinday);
        // A last day of 0 shows only the label, without a date.
        if (memberDto.getLastday() == 0) {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time));
        } else {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time) + lastday);
        }
        // With no remark, the row still shows the label and colon.
        if (TextUtils.isEmpty(memberDto.getRemarks())){
            holder.setText(R.id.tv_remarks, this.getString(R.string.add_remark)+":");
        }else{
            holder.setText(R.id.tv_remarks, this.getString(R.string.add_remark)+":" + memberDto.getRemarks());
        }
        // The row layout's more button is hidden because this list offers only tap-to-transfer.
        holder.getView(R.id.plan_center_more).setVisibility(View.GONE);

        String roleName = getRoleName(memberDto.getUserId());

        TextView tvUserLeave = (TextView) holder.getView(R.id.tv_user_leave);
        tvUserLeave.setText(roleName);
        tvUserLeave.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        Tools.initLineColor(mContext, holder.getView(R.id.line_bottom));
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Sends the caller's id and token with the group and target user. Only data 1 sets RESULT_OK
     * and closes the screen; any other value leaves the list open.
     */
    public final void requestTransfer(String userId){
        UserHttpHelper.getInstace(this).getBibleStudyGroupMembersTogl(
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                groupId,
                userId,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
                    @Override
                    public void onResultSuccess(Object returnObj, CommonResponse BaseResponseModel) {
                        if (BaseResponseModel.getData() == 1){
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
        });
    }

    /**
     * The listener passed to the dialog runs requestTransfer for the tapped member's id.
     */
    public final void showTransferDialog(String userId){
        DialogHelper.showEasyDialog(this, "确定转移身份？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestTransfer(userId);
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The cast unboxes the stored object; if gid is missing or is not a Long, the setup stops
        // here, with no adapter or search handler.
        try {
            groupId = (long) dataM.getData("gid");
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Unchecked cast; the value must be a List of LeadersDto, or getRoleName fails later.
        leaders = (List<LeadersDto>) dataM.getData("Leaders");
        getGroupMember(false);
        adapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(this, R.layout.item_member_team) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupMembersDto o, int position) {
                // item_member_team is shared, so its header and first divider are hidden for this
                // flat list.
                holder.setVisibility2(R.id.layout_heard,View.GONE);
                holder.setVisibility2(R.id.line1,View.GONE);
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       showTransferDialog(o.getUserId());
                    }
                });
                bindMemberList(holder, o, position);
            }
        };
        memberRecycler.setAdapter(adapter);
        memberRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchView.setHint(this.getString(R.string.please_enter_the_keywords_you_want_to_search));
        searchView.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.getCloseAndKeyborad(mContext);
                // The keyboard is closed before the double-tap check, so even a dropped tap hides
                // it.
                if (Tools.isButtonDubleClick()) return;
                keyword = searchEdit.getText().toString();
                // Old rows are cleared and paging is reset, so results for the new keyword replace
                // the list rather than being added to it.
                adapter.cleanData();
                page = 0;
                pageSize = 30;
                // Calls requestGroupMember directly, because the double-tap check was already done
                // just above.
                requestGroupMember(true);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Values come from onSaveInstanceState: the id as a Long and the leaders as a JSON string.
        groupId = (long) savedInstanceState.getSerializable("gid");
        String leadersJson = (String) savedInstanceState.getSerializable("leaders");
        // The TypeToken keeps the generic element type, so Gson builds LeadersDto objects instead
        // of plain maps.
        leaders = new Gson().fromJson(leadersJson,new TypeToken<List<LeadersDto>>() {
        }.getType());
        // Written back into dataM because initWidget reads both keys from there.
        dataM.putData("gid",groupId);
        dataM.putData("Leaders",leaders);
        initWidget(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("gid",groupId);
        // The leader list is stored as a JSON string so the Bundle needs only a String.
        String leadersJson = new Gson().toJson(leaders);
        savedInstanceState.putSerializable("leaders",leadersJson);
    }
}
