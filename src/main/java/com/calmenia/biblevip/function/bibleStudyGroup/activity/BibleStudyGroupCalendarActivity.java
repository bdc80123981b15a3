/*
 * Shows a study group's check-in calendar: a 48-month pager, the member's last check-in time and
 * totals, and a paged list of check-in ideas with likes, comments, replies and deletes. initWidget
 * reads the group id from dataM, builds the shared bottom comment dialog and the list, then starts
 * the member, ideas and month loads. DesIdeasAdapter calls back into this activity through
 * DesIdeasClickListener, and those callbacks drive the HTTP requests. Comment and reply text goes
 * through one reusable dialog: showEditDialog stores a DialogEditListener, and the post button
 * passes the typed text to it. Per-month idea lists are kept by pager index in ideaComments, and
 * page changes read them to update the month count.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyDateFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.BileStudyCalendarDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_calendar)
public class BibleStudyGroupCalendarActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener {
    @ViewInject(R.id.layout_main)
    public LinearLayout mainLayout;
    @ViewInject(R.id.plan_date_pager)
    public ViewPager planDatePager;
    @ViewInject(R.id.date_text)
    public TextView dateText;
    @ViewInject(R.id.tv_month_num)
    public TextView monthCountView;
    @ViewInject(R.id.tv_all_c_num)
    public TextView allCheckinCountView;
    @ViewInject(R.id.tv_date)
    public TextView dateView;
    @ViewInject(R.id.recycler_ideas)
    public LRecyclerView ideasRecycler;

    //点赞和红心
    public Drawable likeSelectDrawable;
    public Drawable likeDrawable;
    //发表评论
    public TextView postCommentView;
    //悟语及圈子点评列表适配器
    public DesIdeasAdapter ideasAdapter;
    public LRecyclerViewAdapter recyclerAdapter;
    public EditText commentEdit;
    public AlertDialog commentDialog;
    public BibleStudyGroupDesActivity.DialogEditListener dialogEditListener;
    @ViewInject(R.id.layout_ideas)
    public LinearLayout ideasLayout;

    public int offset = 0;
    public int pageSize = 30;
    public long groupId = 0;
    public int leaderLevel = 0;
    public List<DateChooseDto> dateList;
    public PagerAdapter pagerAdapter;
    public HashMap<Integer, List<BileStudyCalendarDto>> ideaComments;

    /**
     * Previous and next arrows move the pager one page. ViewPager clamps the target to the valid
     * range, so pressing previous on page 0 or next on page 47 leaves the page unchanged.
     */
    @Event({R.id.to_front_page, R.id.to_next_page, R.id.activity_back })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.to_front_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                break;
            case R.id.to_next_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                break;
        }
    }

    /**
     * Builds one BibleStudyDateFragment per month entry. Each fragment gets the group id, its own
     * index and the whole month list.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // dateList is null until initDatePager fills it, and this adapter is only created
            // after that.
            return dateList.size();
        }

        @Override
        public Fragment getItem(int i) {
            BibleStudyDateFragment itemFragment = new BibleStudyDateFragment(groupId, i, dateList);
            return itemFragment;
        }

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // groupId comes from dataM under "gid". If the value is missing or not a Long, the cast
        // throws and the method returns early, so the drawables, the comment dialog and the list
        // are never set up.
        try {
            groupId = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            groupId = 0;
            return;
        }
        final boolean dark = PersonPre.getDark();

        likeSelectDrawable = ContextCompat.getDrawable(this, R.drawable.idea_like_select_light);
        // Only the unliked icon follows dark mode. The liked icon is always the light variant.
        likeDrawable = ContextCompat.getDrawable(this, dark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        // A non-zero leader level makes isAdmin return true for every user name.
        leaderLevel = PersonPre.getGroupLeaders();

        ideaComments = new HashMap<>();

        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, org.xutils.common.util.DensityUtil.dip2px(240)));

        initCommentDialog();
        ideasLayout.setVisibility(View.GONE);
        ideasAdapter = new DesIdeasAdapter(this, this);
        recyclerAdapter = new LRecyclerViewAdapter(ideasAdapter);
        ideasRecycler.setLayoutManager(new LinearLayoutManager(this));
        ideasRecycler.setAdapter(recyclerAdapter);
        // pageSize holds the size of the last batch received. A batch smaller than 30 means the
        // server has run out, so the list is marked as having no more items. For example, a first
        // load of 30 sets offset to 30; the next load returns 12, so pageSize becomes 12 and
        // offset 42, and the following scroll stops paging. Errors set pageSize to 0, which also
        // stops paging.
        ideasRecycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pageSize<30) {
                    ideasRecycler.setNoMore(true);
                } else {
                    loadIdeas();
                }
            }
        });
        ideasRecycler.setPullRefreshEnabled(false);
        // A group id of 0 still leaves a working but empty screen, with no requests and no date
        // pager.
        if (groupId != 0) {
            loadMemberInfo();
            loadIdeas();
            initDatePager();
        }
    }

    /**
     * Requests calendar entries for the current real month only, whatever page the pager shows.
     * Calendar.MONTH is zero-based, hence the +1. The month count shown is the number of entries
     * returned, and a null or empty list gives "0".
     */
    public final void loadMonthCount() {
        final Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        UserHttpHelper.getInstace(BibleStudyGroupCalendarActivity.this).getBibleStudyCalendar(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, curYear, curMonth, new BaseHttpCallBack<BileStudyCalendarResponse>(BileStudyCalendarResponse.class, BibleStudyGroupCalendarActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BileStudyCalendarResponse response) {
                if (response.getData() == null || response.getData().isEmpty()) {
                    monthCountView.setText("0");
                } else {
                    monthCountView.setText("" + response.getData().size());
                }
            }
        });
    }

    /**
     * Fills the last check-in time and the total check-in count from the member record. The
     * request carries no token, unlike the other requests here.
     */
    public final void loadMemberInfo() {
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyMember(PersonPre.getUserID(), groupId, new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleStudyMemberResponse response) {
                BibleStudyMemberDto dto = response.getData();

                dateView.setText(DateStampUtils.formatUnixTime2(dto.getLasttime()));
                allCheckinCountView.setText("" + dto.getCheckinCount());
            }
        });
    }

    /**
     * Fetches one page of the user's check-in ideas in this group, starting at offset and asking
     * for pageSize items. The result is appended to the adapter. On failure, pageSize drops to 0
     * so the load-more listener stops asking for more.
     */
    public final void loadIdeas() {
        UserHttpHelper.getInstace(BibleStudyGroupCalendarActivity.this).getBibleStudyGroupCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, PersonPre.getUserID(), offset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, BibleStudyGroupCalendarActivity.this) {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        pageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        ideasRecycler.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String msg) {
                        super.onResultError(msg);
                        pageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        ideasRecycler.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, BibleStudyGroupCheckinIdeasResponse response) {
                        // An offset of 0 means a fresh first page, so old items are cleared before
                        // the new batch is appended.
                        if (offset == 0) {
                            ideasAdapter.clear();
                        }
                        if (response.getData() != null) {
                            if (!response.getData().isEmpty()) {
                                // The ideas section starts hidden in initWidget and is shown only
                                // once a non-empty batch arrives.
                                ideasLayout.setVisibility(View.VISIBLE);
                            }
                            ideasAdapter.addAllItems(response.getData());
                            // The batch size becomes both the size of the next request and the
                            // signal the load-more listener checks. The offset moves past the
                            // items already received.
                            pageSize = response.getData().size();
                            offset += pageSize;
                        } else {
                            pageSize = 0;
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        ideasRecycler.refreshComplete(0);
                    }
                });
    }

    /**
     * Builds 48 consecutive months starting two years before the current month. If the current
     * month is 11 of year Y, index 0 is month 11 of Y-2, index 12 is month 12 of Y-2, index 13 is
     * month 1 of Y-1, and index 24 is month 11 of Y again. The list therefore covers 24 past
     * months, the current one and the 23 after it.
     */
    public final void initDatePager() {
        dateList = new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int year = curYear - 2;
        int month = curMonth;
        for (int i = 0; i < 48; i++) {
            DateChooseDto dateChoose = new DateChooseDto();
            dateChoose.setYear(year);
            dateChoose.setMonth(month);
            dateList.add(dateChoose);
            month++;
            // Rolls month 13 over to month 1 of the next year.
            if (month > 12) {
                month = 1;
                year++;
            }
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The month is not zero-padded, so month 3 appears as "-3", not "-03".
                dateText.setText(String.format("%s-%s", String.valueOf(dateList.get(i).getYear()), String.valueOf(dateList.get(i).getMonth())));
                //设置月感悟数
                List<BileStudyCalendarDto> monthIdeaList = ideaComments.get(i);
                if (monthIdeaList == null || monthIdeaList.isEmpty()) {
                    monthCountView.setText("0");
                } else {
                    monthCountView.setText("" + monthIdeaList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Index 24 is the current month, given how the list is built above. The header text for it
        // is set directly here, and loadMonthCount then fetches that month's count from the
        // server.
        planDatePager.setCurrentItem(24);
        dateText.setText(String.format("%s-%s", String.valueOf(dateList.get(24).getYear()), String.valueOf(dateList.get(24).getMonth())));
        loadMonthCount();
    }

    /**
     * 初始化评论弹框
     */
    public final void initCommentDialog() {
        // One bottom-anchored, full-screen-width dialog is reused for every comment and reply.
        // Which action a submit performs depends on dialogEditListener at the moment of posting.
        commentDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        final Window window = commentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtil.getScreenWidth();
        window.setAttributes(params);
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        // The inflated view is passed to SkinManager before its colors are read, so the comment
        // layout follows the current skin.
        SkinManager.getInstance().injectSkin(inflate);
        commentEdit = inflate.findViewById(R.id.write_comment);
        postCommentView = inflate.findViewById(R.id.post_comment);
        boolean dark = PersonPre.getDark();
        commentEdit.setHintTextColor(ContextCompat.getColor(this, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button takes the highlight color while there is text, and turns gray
                // again when the box is emptied.
                if (!TextUtils.isEmpty(s)) {
                    postCommentView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postCommentView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        postCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two empty-text cases give different tips. With the default write-comment hint,
                // empty text shows the empty-comment tip; with any other hint, it shows the
                // empty-reply tip.
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment)) && TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                }
                if (TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                if (dialogEditListener != null) {
                    dialogEditListener.onEditSubmit(commentEdit.getText().toString());
                }
                // Clearing the text before dismissing means the next time the dialog opens, it
                // starts empty.
                commentEdit.setText("");
                commentDialog.dismiss();
            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a 100 ms delay, the keyboard is hidden and the submit listener is dropped,
                // so a dismissed dialog cannot post to a stale target.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        dialogEditListener = null;
                    }
                }, 100);
            }
        });
        commentDialog.setView(inflate);
    }

    /**
     * Opens a separate comment popup for one idea; its local commentDialog hides the shared field
     * of the same name. The popup's load-comments listener is captured so that a successful reply
     * or delete can reload the list by calling it with null. view is the like counter in the list
     * row, so like changes made in the popup appear there too.
     */
    public final void showCommentDialog(final int position, final BibleStudyGroupCheckinIdeasDto checkinDto, final List<BibleStudyGroupIdeasCommentDto> comments, final TextView view) {
        BibleStudyGroupIdeasCommentDialog commentDialog = new BibleStudyGroupIdeasCommentDialog(mContext, checkinDto, comments);
        final View.OnClickListener listener = commentDialog.getLoadCommentsListener();
        commentDialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onLikesUpdated(String like) {
                view.setText(like);
                // The red, selected style depends on the like flag stored in PersonalPre for this
                // idea's cid, not on the count text.
                if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(checkinDto.getCid())) {
                    view.setCompoundDrawablesWithIntrinsicBounds(likeSelectDrawable, null, null, null);
                    view.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
                    view.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }
            }

            @Override
            public void onReplyClicked(final BibleStudyGroupIdeasCommentDto dto) {
                BibleStudyGroupDesActivity.DialogEditListener editListener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEditSubmit(String content) {
                        // A null dto means a top-level comment, sent with empty reply ids.
                        // Otherwise the reply targets that comment's author (fuid, funame) and its
                        // rid.
                        if (dto != null) {
                            String realId = dto.getFuid();
                            String realName = dto.getFuname();
                            String rid = dto.getRid();
                            sendComment(position, checkinDto, realId, realName, rid, content, listener);
                        } else {
                            sendComment(position, checkinDto, "", "", "", content, listener);
                        }
                    }
                };
                showEditDialog(editListener);
            }

            @Override
            public void onDeleteClicked(BibleStudyGroupIdeasCommentDto dto, int position) {
                long itemId = checkinDto.getCid();
                // A non-null dto deletes that comment by its rid. A null dto means the idea
                // itself, which goes through the confirmation dialog in onDeleteClick.
                if (dto != null) {
                    String rid = dto.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(), itemId, rid, position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object o, CommonResponse response) {
                            // Only a result of 1 counts as success and triggers the comment
                            // reload. Any other value leaves the popup unchanged.
                            if (response.getData() == 1) {
                                listener.onClick(null);
                            }
                        }
                    });
                } else {
                    onDeleteClick(itemId, position);
                }
            }
        });
        commentDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes an idea on the server. On a result of 1 it removes the item from the adapter by id
     * rather than by position, then refreshes the wrapper adapter.
     */
    public final void deleteIdeas(final long id, final int position) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), id, position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse response) {
                if (response.getData() == 1) {
                    ideasAdapter.removeItem(id);
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Asks the user to confirm before deleteIdeas sends the request. Cancelling sends nothing.
     */
    @Override
    public void onDeleteClick(final long id, final int position) {
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteIdeas(id, position);
            }
        });
    }

    /**
     * Posts a comment or reply under the nickname read from the stored user-info JSON via Gson. A
     * result of 0 shows a failure toast, 1 reloads the popup's comments through listener, and any
     * other value does nothing.
     */
    @Override
    public void sendComment(final int position, final BibleStudyGroupCheckinIdeasDto checkinDto, String realId, String realName, String rid, String content, final View.OnClickListener listener) {
        String userInfo = PersonPre.getUserInfo();
        Gson gson = new Gson();
        UserDto userDto = gson.fromJson(userInfo, UserDto.class);
        String nickName = userDto.getNickName();
        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(),
                nickName, checkinDto.getCid(), realId, realName, rid, content,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse response) {
                        if (response.getData() == 0) {
                            Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                        if (response.getData() == 1) {
                            listener.onClick(null);
                        }
                    }
                });

    }

    /**
     * The uname argument is ignored. Any user counts as admin whenever this user's leader level is
     * non-zero.
     */
    @Override
    public boolean isAdmin(String uname) {
        return leaderLevel != 0;
    }

    /**
     * Fetches the comments for one idea first, then opens the popup with them. Nothing opens if
     * the request fails.
     */
    @Override
    public void onCommentClick(final int position, final BibleStudyGroupCheckinIdeasDto checkinDto, final TextView view) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), checkinDto.getCid(),
                new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, BibleStudyGroupCalendarActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, BibleStudyGroupIdeasCommentResponse response) {
                        showCommentDialog(position, checkinDto, response.getData(), view);
                    }
                });
    }

    @Override
    public void onTitleClick(BibleStudyGroupCheckinIdeasDto dto) {
        // BibleStudyGroupTodayActivity reads its inputs from dataM, so flag, gid and tid must be
        // stored before the intent starts. The result comes back under request code 2040.
        dataM.putData("flag", "2");
        dataM.putData("gid", groupId);
        dataM.putData("tid", dto.getTid());
        Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
        startActivityForResult(intent, 2040);
    }

    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto dto) {

    }

    @Override
    public void updateLike(TextView tv, long cid, String ruid) {
        // Tools.isLike is a static flag that goes false while a like request is pending and true
        // on success. A failed request leaves it false until onDestroy resets it.
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(),
                cid, ruid, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse response) {
                        // The server returns the new like count as a string, which replaces the
                        // row's text.
                        tv.setText(response.getData());
                        Tools.isLike = true;
                    }
                });
    }


    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        //描述评论
        dialogEditListener = listener;
        commentDialog.show();

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodUtils.show(mContext, commentEdit);
            }
        }, 100);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the shared like flag, so a like request still pending when the screen closes does
        // not leave it false.
        Tools.isLike = true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring does not rebuild this instance. The saved group id is put back into dataM, and
        // after 100 ms a fresh copy of this activity is started and this one finishes. The new
        // copy's initWidget then finds "gid" in dataM.
        groupId = (long) savedInstanceState.getSerializable("gid");

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", groupId);

                startActivityClass(BibleStudyGroupCalendarActivity.class);
                finish();
            }
        }, 100);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved as a boxed Long, which the cast on restore unboxes.
        outState.putSerializable("gid", groupId);
    }

    /**
     * Stores a month's idea list under its pager index, replacing any earlier list for that index.
     * onPageSelected uses it to show the month count.
     */
    public void setMonthIdeas(int index, List<BileStudyCalendarDto> data) {
        ideaComments.put(index, data);
    }

}
