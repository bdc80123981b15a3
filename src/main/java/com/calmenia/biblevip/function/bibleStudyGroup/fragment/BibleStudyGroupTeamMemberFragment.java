/*
 * Shows a Bible study group's leaders and members in two lists. It pages through them from the
 * server as the user scrolls, and it supports keyword search and pull-to-refresh. Each page goes
 * through loadMembers into addMemberData, which fills the two adapters. Each row is drawn by the
 * adapter's convert and, for team rows, by bindMemberItem. The integer role picks the row layout
 * and the menu a row opens. It also decides whether row actions go to the host
 * BibleStudyGroupMemberActivity as a member menu or as a review dialog. offset, pageSize, canLoad
 * and loadGeneration carry paging state across calls. resetList restarts that state from the first
 * page.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout inflation and the injection of the annotated views below are done by xUtils, so these
 * fields are set only once the fragment's view exists.
 */
@ContentView(R.layout.fragment_bible_team_member)
public class BibleStudyGroupTeamMemberFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.recycler_leader)
    public RecyclerView recyclerLeader;
    @ViewInject(R.id.recycler_member)
    public RecyclerView recyclerMember;
    @ViewInject(R.id.view_search)
    public SearchView searchView;
    @ViewInject(R.id.line_item)
    public View lineItem;
    @ViewInject(R.id.layout_error)
    public LinearLayout layoutError;
    @ViewInject(R.id.scroll_view)
    public NestedScrollView scrollView;
    @ViewInject(R.id.no_plan_text)
    public TextView noPlanText;
    @ViewInject(R.id.layout_foot)
    public LinearLayout layoutFoot;
    @ViewInject(R.id.main_refresh)
    public SwipeRefreshLayout refreshLayout;

    /**
     * Both adapters are built in initAdapters. resetList and the load callback call cleanData on
     * them, so initAdapters must run first.
     */
    public CommonRecyclerAdapter leaderAdapter, memberAdapter;
    /**
     * With the no-argument constructor, groupId and role stay 0 and leaders stays null.
     */
    public long groupId;
    /**
     * Only the values 1, 2 and 3 are tested. 2 and 3 switch the member list to review rows and
     * hide the leader list; 3 also changes the second button's label. 1 hides the more icon and
     * would pick the full member menu.
     */
    public int role;
    /**
     * Number of members already fetched. Leaders returned by the server are not counted in it.
     */
    public int offset = 0;
    /**
     * Size asked for on the next request. After each response it is replaced by the number of
     * members returned, and resetList puts it back to 30.
     */
    public int pageSize = 30;
    public boolean isSearching = false;
    public boolean refreshing = false;
    /**
     * Sent with every request. It is empty unless the search button was pressed with text in the
     * box.
     */
    public String keyword = "";
    /**
     * Leader entries given to the constructor. canManageMember and getRoleLabel read them to give
     * row permissions and role labels.
     */
    public List<LeadersDto> leaders;

    public BibleStudyGroupTeamMemberFragment() {
    }

    public BibleStudyGroupTeamMemberFragment(long groupId, int role, List<LeadersDto> leaders) {
        this.groupId = groupId;
        this.role = role;
        this.leaders = leaders;
    }

    public boolean canLoad = true;
    /**
     * Bumped by each loadMembers call. A callback acts only if its captured value still equals
     * this, so only the newest request counts.
     */
    private int loadGeneration = 0;

    /**
     * Decides whether the current user sees the more icon on a member's row. Role 1 always hides
     * it. If the user's group-leader level is 1, any member except a leader entry with roles 2 can
     * be managed. Level 2 can manage anyone. Otherwise only the user's own row can be managed. For
     * level 1 the leaders list must be non-null, because it is iterated.
     */
    public final boolean canManageMember(String userId) {
        if (role == 1) {
            return false;
        }
        if (PersonPre.getGroupLeaders() == 1) {
            for (LeadersDto leader : leaders) {
                if (leader.getRoles() == 2 && userId.equals(leader.getUserId())) {
                    return false;
                }
            }
            return true;
        }
        // Reached only when the level is not 1.
        if (PersonPre.getGroupLeaders() == 2) {
            return true;
        }
        if (PersonPre.getUserID().equals(userId)) {
            return true;
        }
        return false;
    }
    /**
     * Returns the label for the first leader entry matching userId whose roles is 2 or 1. A match
     * with any other roles value is skipped and the search goes on. With no such entry the result
     * is an empty string, which leaves the row's role text blank.
     */
    public final String getRoleLabel(String userId) {
        for (LeadersDto leader : leaders) {
            if (userId.equals(leader.getUserId())) {
                if (leader.getRoles() == 2) {
                    return "组长";
                }
                if (leader.getRoles() == 1) {
                    return "副组长";
                }
            }
        }
        return "";
    }
    public final void loadMembers() {
        // The scroll listener can fire many times at the bottom. canLoad allows only one request
        // in flight. The end of the latest request, success or failure, sets it back to true, and
        // resetList() does too when it starts a fresh list. Responses to older requests are then
        // ignored.
        if (!canLoad) {
            return;
        }
        canLoad = false;
        // Captured by the anonymous callback below so its handlers can tell whether a newer load
        // has replaced this one.
        final int generation = ++loadGeneration;
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupMembers(groupId, role, keyword, offset, pageSize, new BaseHttpCallBack<BibleStudyGroupMembersResponse>(BibleStudyGroupMembersResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The flag is set before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onFinished() {
                // A failed page frees paging too, so the next scroll to the bottom asks again.
                if (generation == loadGeneration) {
                    canLoad = true;
                }
            }

            @Override
            public void onResultSuccess(Object tag, BibleStudyGroupMembersResponse resp) {
                super.onResultSuccess(tag, resp);
                // A response to a replaced request changes neither the lists nor the paging state.
                if (generation != loadGeneration) {
                    return;
                }
                canLoad = true;
                if (resp.getData() != null) {
                    // Offset 0 means a fresh list, so rows left on screen are cleared before the
                    // first page is added. On later pages an empty member list adds nothing.
                    if (offset == 0) {
                        leaderAdapter.cleanData();
                        memberAdapter.cleanData();
                        addMemberData(resp);
                    } else {
                        List<BibleStudyGroupMembersDto> members = resp.getData().getMembers();
                        if (members != null && !members.isEmpty()) {
                            addMemberData(resp);
                        }
                    }
                    // Paging trace: the first request asks for 30 at offset 0. If 30 come back,
                    // pageSize becomes 30, the footer shows (30 > 20) and offset becomes 30. If
                    // the next page returns 12, the footer hides, offset becomes 42 and the
                    // following request asks for 12.
                    pageSize = resp.getData().getMembers() == null ? 0 : resp.getData().getMembers().size();
                    if (pageSize > 20) {
                        layoutFoot.setVisibility(View.VISIBLE);
                    } else {
                        layoutFoot.setVisibility(View.GONE);
                    }
                    offset = offset + pageSize;
                } else {
                    // With no data block, offset stays where it was and later requests ask for 0
                    // members.
                    pageSize = 0;
                    layoutFoot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the leader adapter and one of two member adapters chosen by role, then attaches them
     * to their RecyclerViews with vertical linear layouts.
     */
    public final void initAdapters() {
        leaderAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_team) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupMembersDto item, int position) {
                // Rows are recycled, so the section header is hidden first and shown again only
                // for the first row; otherwise a reused row would keep a stale header.
                holder.setVisibility2(R.id.layout_heard, View.GONE);
                if (position == 0) {
                    holder.setVisibility2(R.id.layout_heard, View.VISIBLE);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    tvName.setText(getString(R.string.administrator));
                    tvName.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    holder.getView(R.id.line1).setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));
                    holder.setVisibility2(R.id.line1, View.VISIBLE);
                } else {
                    holder.setVisibility2(R.id.line1, View.INVISIBLE);
                }
                final View view = holder.getView(R.id.line_bottom);

                // The last row drops its bottom divider. For example, with 4 items only position 3
                // hides it.
                if (position == mDatas.size() - 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                view.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
                bindMemberItem(holder, item, position);
            }
        };
        recyclerLeader.setAdapter(leaderAdapter);
        recyclerLeader.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerLeader.setVisibility(View.VISIBLE);
        // For roles 2 and 3, the member list holds rows under review, so the leader list is hidden
        // and a review layout is used.
        if (role == 2 || role == 3) {
            recyclerLeader.setVisibility(View.GONE);
            memberAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_review) {
                @Override
                public void convert(ViewHolder holder, final BibleStudyGroupMembersDto item, int position) {
                    ImageView person = (ImageView) holder.getView(R.id.person_avatar);
                    GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(item.getUserId()), person);
                    TextView userName = (TextView) holder.getView(R.id.tv_user_name);
                    userName.setText(item.getNickname());
                    Tools.initTitleColor(mContext,userName);

                    final View lineBottom = (View) holder.getView(R.id.line_bottom);
                    if (position == mDatas.size() - 1) {
                        lineBottom.setVisibility(View.GONE);
                    } else {
                        lineBottom.setVisibility(View.VISIBLE);
                    }

                    lineBottom.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
                    TextView tvYes = (TextView) holder.getView(R.id.tv_yes);
                    tvYes.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.review_stroke_2525_dark : R.drawable.review_stroke_2525_light));
                    tvYes.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    TextView tvNo = (TextView) holder.getView(R.id.tv_no);
                    tvNo.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.review_stroke_999_dark : R.drawable.review_stroke_999_light));
                    tvNo.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.stroke_999_color_dark : R.color.stroke_999_color_light));
                    // applytime goes to the formatter unchanged, unlike the join and last check-in
                    // values in bindMemberItem, which are first scaled from days.
                    String date = DateStampUtils.formatUnixTime2(item.getApplytime());
                    holder.setText(R.id.tv_checkin_count, getString(R.string.revuew_time) + ":" + date);
                    holder.setText(R.id.tv_joinday, getString(R.string.revuew_information) + ":" + item.getApplybody());
                    ImageView imagemaore = (ImageView) holder.getView(R.id.plan_center_more);
                    imagemaore.setVisibility(View.GONE);
                    // Only the second button's text depends on role. Both buttons lead to the same
                    // dialog.
                    if (role == 3) {
                        holder.setText(R.id.tv_no, "删除");
                    }else{
                        holder.setText(R.id.tv_no, "拒绝");
                    }
                    // Both buttons pass the row's item to openMemberAction, and the host's review
                    // dialog gets the fragment's role to tell the cases apart.
                    tvNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMemberAction(item);
                        }
                    });
                    tvYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMemberAction(item);
                        }
                    });
                }
            };
        } else {
            // For all other roles, members use the same team layout as leaders, under a header for
            // ordinary members.
            memberAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_team) {
                @Override
                public void convert(ViewHolder holder, BibleStudyGroupMembersDto item, int position) {
                    holder.setVisibility2(R.id.layout_heard, View.GONE);
                    if (position == 0) {
                        holder.setVisibility2(R.id.layout_heard, View.VISIBLE);
                        String strAllLeader = getString(R.string.ordinary_member);
                        TextView tvName = (TextView) holder.getView(R.id.tv_name);
                        tvName.setText(strAllLeader);
                        tvName.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                        holder.getView(R.id.line1).setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));
                        holder.setVisibility2(R.id.line1, View.VISIBLE);
                    } else {
                        holder.setVisibility2(R.id.line1, View.INVISIBLE);
                    }
                    final View view = holder.getView(R.id.line_bottom);

                    if (position == mDatas.size() - 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                    view.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
                    bindMemberItem(holder, item, position);
                }
            };
        }
        recyclerMember.setAdapter(memberAdapter);
        recyclerMember.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Fills the shared team-row views: avatar, name, join date, last check-in, remark, role label
     * and more icon. The click handler casts the host activity, so this fragment must be hosted by
     * BibleStudyGroupMemberActivity.
     */
    public final void bindMemberItem(ViewHolder holder, BibleStudyGroupMembersDto member, final int position) {
        ImageView person = (ImageView) holder.getView(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(member.getUserId()), person);
        TextView userName = (TextView) holder.getView(R.id.tv_user_name);
        userName.setText(member.getNickname());
        userName.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // joinday and lastday are day counts. Multiplying by 24L*3600L*1000L, which is 86,400,000,
        // gives milliseconds in long arithmetic, so large values do not overflow int. For example,
        // 19000 days becomes 1,641,600,000,000 ms.
        String date = DateStampUtils.formatUnixTime2(member.getJoinday() * 24L * 3600L * 1000L);
        String dateLast = DateStampUtils.formatUnixTime2(member.getLastday() * 24L * 3600L * 1000L);
        holder.setText(R.id.tv_checkin_count, getString(R.string.all_punches) + member.getCheckinCount());
        holder.setText(R.id.tv_joinday, getString(R.string.join_time) + date);
        // A lastday of 0 means no check-in, so only the label is shown, without a date.
        if (member.getLastday() != 0) {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time) + dateLast);
        } else {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time));
        }
        // An empty or null remark leaves the label followed by a bare colon.
        if (TextUtils.isEmpty(member.getRemarks())) {
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":");
        } else {
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":" + member.getRemarks());
        }

        ImageView imagemaore = (ImageView) holder.getView(R.id.plan_center_more);
        // Visibility is set in both branches so a recycled row never keeps the icon from another
        // member.
        if (canManageMember(member.getUserId())) {
            imagemaore.setVisibility(View.VISIBLE);
        } else {
            imagemaore.setVisibility(View.GONE);
        }

        String strReason = getRoleLabel(member.getUserId());

        TextView tvRole = (TextView) holder.getView(R.id.tv_user_leave);
        tvRole.setText(strReason);
        tvRole.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        imagemaore.setImageResource( PersonPre.getDark() ? R.drawable.plan_more_function_dark : R.drawable.plan_more_function_light);
        // Role 1 opens the full member menu and other roles open the simple one. With
        // canManageMember as written, the icon is hidden for role 1.
        imagemaore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (role == 1) {
                    ((BibleStudyGroupMemberActivity) getHostActivity()).showMemberMenu(member);
                } else {
                    ((BibleStudyGroupMemberActivity) getHostActivity()).showMemberMenuSimple(member);
                }
            }
        });
    }

    /**
     * Adds one response's leaders and members to their adapters and sets the empty-state view.
     * isLeader stays true when no leaders came back, and btrue stays true when no members came
     * back.
     */
    public final void addMemberData(BibleStudyGroupMembersResponse resp) {
        boolean isLeader = true;
        boolean btrue = true;
        List<BibleStudyGroupMembersDto> leaders = resp.getData().getLeaders();
        if (leaders != null && !leaders.isEmpty()) {
            isLeader = false;
            leaderAdapter.addData(leaders);
        }

        List<BibleStudyGroupMembersDto> members = resp.getData().getMembers();
        if (members != null && !members.isEmpty()) {
            btrue = false;
            memberAdapter.addData(members);
        }

        // With neither leaders nor members, the empty view is shown.
        if (isLeader && btrue) {
            layoutError.setVisibility(View.VISIBLE);
        }
        // While searching, leaders are not listed, so an empty member result alone shows the empty
        // view.
        if (btrue && isSearching) {
            layoutError.setVisibility(View.VISIBLE);
        }
        // The empty-state text follows the search state, whatever the result.
        if (isSearching) {
            noPlanText.setText(R.string.no_group_member);
        } else {
            noPlanText.setText(R.string.no_date);
        }
    }

    /**
     * Sends a review row's action to the host activity with the current role.
     */
    public final void openMemberAction(BibleStudyGroupMembersDto member) {
        ((BibleStudyGroupMemberActivity) getHostActivity()).showReviewDialog(role, member);
    }
    /**
     * Starts again from the first page. canLoad is forced true so a fresh load starts even while
     * an older request is pending. The generation bump inside loadMembers then makes that older
     * response be ignored.
     */
    public void resetList() {
        offset = 0;
        pageSize = 30;
        leaderAdapter.cleanData();
        memberAdapter.cleanData();
        canLoad = true;
        loadMembers();

        // addMemberData only ever shows the error view, so a fresh list hides it here.
        layoutError.setVisibility(View.GONE);
    }
    /**
     * Runs after view injection. initAdapters must come before resetList, because resetList clears
     * both adapters.
     */
    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        lineItem.setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));
        initAdapters();
        resetList();

        searchView.setHint(getString(R.string.please_enter_the_keywords_you_want_to_search));
        searchView.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword leaves search mode and brings the leader list back. Any text
                // hides leaders and closes the keyboard. Both cases reload from the first page
                // with the new keyword.
                keyword = searchView.getText();
                if (TextUtils.isEmpty(keyword)) {
                    recyclerLeader.setVisibility(View.VISIBLE);
                    isSearching = false;
                    noPlanText.setText(R.string.no_date);
                } else {
                    recyclerLeader.setVisibility(View.GONE);
                    isSearching = true;
                    Tools.getCloseAndKeyborad(getHostActivity());
                }
                resetList();
            }
        });

        // The bottom is reached when scrollY equals the content height minus the viewport height.
        // For example, with content 2400 px and viewport 1600 px, loading starts at scrollY 800.
        // Repeated events there are filtered by canLoad.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 有滚动事件就会回调这个方法
                // 判断滚动到底部--- scrollY:滚动的距离
                // getChildAt(0).getMeasuredHeight():获取子 View 的高度 int getMeasuredHeight() 获取的是控件在手机上面显示的高度，包括了重复绘制的部分。
                // getMeasuredHeight()获取的是本View的高度。

                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    loadMembers();
                }
            }
        });
        // The fragment itself handles the pull gesture through onRefresh.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * refreshing blocks further pulls for a fixed 2000 ms, and the spinner stops at that time
     * whether or not the reload has returned.
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            refreshing = true;
            resetList();
            // The delayed task runs through xUtils' task controller, which clears the spinner and
            // allows the next refresh.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
            }, 2000);
        }
    }
}
