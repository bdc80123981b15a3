/*
 * Shows one user's profile for the Bible study group feature: a header with background, avatar,
 * nickname, region, signature and sex, and a list that switches between that user's check-in ideas
 * and the groups they joined. initWidget reads the user id, fetches the profile, builds both
 * adapters, then calls refreshTabs, which wraps the active adapter and loads its first page. Idea
 * rows call the listener methods here for likes, deletes, title taps and comment threads. Replies
 * go through one shared bottom dialog whose pending submit callback is kept in dialogEditListener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.InformationGroupAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupFindUserjoinResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements DesIdeasAdapter.DesIdeasClickListener because the ideas adapter is created with this
 * activity as its listener, so every per-row action on the ideas tab arrives in the override
 * methods below.
 */
@ContentView(R.layout.activity_bible_study_information)
public class BibleStudyGroupInformationActivity extends BaseBibleActivity implements
        DesIdeasAdapter.DesIdeasClickListener {
    //背景图片
    @ViewInject(R.id.page_head_back)
    ImageView pageHeadBack;
    //头像
    @ViewInject(R.id.person_avatar)
    ImageView personAvatar;
    //nickname
    @ViewInject(R.id.tv_user_name)
    TextView tvUserName;
    //地区
    @ViewInject(R.id.tv_lastday)
    TextView tvLastDay;
    //签名
    @ViewInject(R.id.tv_remarks)
    TextView tvRemarks;
    //性别
    @ViewInject(R.id.img_sex)
    ImageView imgSex;


    /**
     * postComment and writeComment are assigned only in initCommentDialog, so showEditDialog and
     * the send handler depend on initWidget having reached that call.
     */
    private TextView postComment;
    private EditText writeComment;
    /**
     * One bottom dialog is built once and shown again for every comment or reply; only its text
     * and submit callback change between uses.
     */
    private AlertDialog commentDialog;
    /**
     * Submit callback for the current edit session, set by showEditDialog and cleared 100 ms after
     * the dialog is dismissed; the send button passes the typed text to it.
     */
    private BibleStudyGroupDesActivity.DialogEditListener dialogEditListener;
    /**
     * Single list shared by both tabs; refreshTabs swaps the adapter it shows.
     */
    @ViewInject(R.id.page_list)
    LRecyclerView pageList;
    @ViewInject(R.id.group_choose)
    FrameLayout groupChoose;
    @ViewInject(R.id.ground_choose)
    FrameLayout groundChoose;
    @ViewInject(R.id.group_choose_h)
    FrameLayout groupChooseHeader;
    @ViewInject(R.id.ground_choose_h)
    FrameLayout groundChooseHeader;
    @ViewInject(R.id.view_title)
    LinearLayout viewTitle;
    @ViewInject(R.id.title_line)
    View titleLine;
    @ViewInject(R.id.top_num_container)
    LinearLayout topNumContainer;
    @ViewInject(R.id.nested)
    NestedScrollView nestedScroll;
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.tv_select)
    TextView tvSelect;
    @ViewInject(R.id.layout_main)
    FrameLayout layoutMain;
    @ViewInject(R.id.group_text_h)
    TextView groupTextHeader;
    @ViewInject(R.id.ground_text_h)
    TextView groundTextHeader;
    @ViewInject(R.id.group_text)
    TextView groupText;
    @ViewInject(R.id.ground_text)
    TextView groundText;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.no_idea_text)
    TextView noIdeaText;
    private DesIdeasAdapter ideasAdapter;
    private InformationGroupAdapter groupAdapter;
    /**
     * Wrapper around whichever adapter the current tab shows; refreshTabs replaces it on every
     * switch, and the load callbacks notify the wrapper held at the time they run.
     */
    private LRecyclerViewAdapter recyclerAdapter;
    /**
     * Transparent spacer between idea rows, attached on the ideas tab and removed on the groups
     * tab.
     */
    private DividerDecoration divider;
    /**
     * True while the scroll position is at or below the threshold, so the scroll listener calls
     * changedState only when the position crosses it, not on every scroll event.
     */
    private boolean headerShown = true;
    /**
     * Id of the user whose page this is, read from the data messenger under "usreId" and saved
     * across activity recreation.
     */
    private String userId;
    /**
     * Filled by the profile request and used for the header name and the collapsed title, so the
     * title stays unchanged until that request returns.
     */
    private String nickName;

    /**
     * Icons used by onLikesUpdated; the normal icon follows the dark setting read once in
     * initWidget, while the selected icon is always the light variant.
     */
    private Drawable likeIconSelected;
    private Drawable likeIconNormal;

    /**
     * Paging for the groups tab: offset of the next page and requested page size, reset to 0 and
     * 30 each time the tab is selected.
     */
    private int groupPageOffset = 0, groupPageSize = 30; //第一页
    /**
     * Paging for the ideas tab; after each page the size becomes the number of items returned and
     * the offset advances by that number.
     */
    private int ideaPageOffset = 0, ideaPageSize = 30; //第一页
    /**
     * 0 shows the ideas tab and 1 the joined groups tab; onClick sets it and then calls
     * refreshTabs.
     */
    private int tabIndex = 0;

    /**
     * Bound through xUtils event injection to both copies of each tab label, the close button and
     * the select text.
     */
    @Event(value = {R.id.group_text_h, R.id.group_text,
            R.id.ground_text_h, R.id.ground_text,
            R.id.activity_back, R.id.tv_select
    }, type = View.OnClickListener.class)
    private void onClick(View view) {
        // Each tab has a header copy (_h) and an in-page copy; both set the same index, so tapping
        // either one selects the same tab.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.ground_text_h:
            case R.id.ground_text:
                tabIndex = 1;
                refreshTabs();
                break;
            case R.id.group_text_h:
            case R.id.group_text:
                tabIndex = 0;
                refreshTabs();
                break;
            case R.id.tv_select:
                PersonPageActivity.launchPersonPage2(this, userId);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen: starts the profile request, creates the adapters, the list and the
     * divider, selects the current tab (which loads its first page), builds the comment dialog and
     * wires the scroll effects. onRestoreInstanceState calls it again, so each step has to
     * tolerate a second run.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The key "usreId" must match the one used in onSaveInstanceState and
        // onRestoreInstanceState.
        userId = (String) dataM.getData("usreId");
        // Without an id the method returns before any adapter, dialog or scroll listener is
        // created, and the screen stays empty.
        if (TextUtils.isEmpty(userId)) return;
        UserHttpHelper.getInstace(this).getUserInfo(userId, "", new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object ovj, LoginResponse response) {
                if (response.getData() != null) {
                    UserDto dto = response.getData();
                    // nickName is assigned before bindUserInfo because that method reads the
                    // field, not the dto.
                    nickName = dto.getNickName();
                    bindUserInfo(dto);
                }
            }
        });

        // Dark mode is read only once here, so a theme change made while the screen is open does
        // not update the normal like icon.
        boolean flag = PersonPre.getDark();
        likeIconSelected = ContextCompat.getDrawable(this, R.drawable.idea_like_select_light);
        likeIconNormal = ContextCompat.getDrawable(this, flag ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        ideasAdapter = new DesIdeasAdapter(this, this);
        ideasAdapter.setSelfMode(true);
        groupAdapter = new InformationGroupAdapter(this, new InformationGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MyBileStudyGroupFindUserjoinDto dto) {
                // A tap within 500 ms of the previous one is ignored, so one tap cannot open the
                // group page twice.
                if (Tools.isButtonDubleClick500()) return;
                loadGroupDetail(dto.getGid());
            }
        });

        // First wrapper around the ideas adapter; refreshTabs below replaces it with a new one.
        recyclerAdapter = new LRecyclerViewAdapter(ideasAdapter);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        pageList.setAdapter(recyclerAdapter);
        // Pull-to-refresh is off; the first page of a tab is reloaded each time that tab is
        // selected.
        pageList.setPullRefreshEnabled(false);
        // On a repeat run the old divider is detached before the field is replaced, because
        // refreshTabs only removes the instance currently held in the field.
        if (divider != null) pageList.removeItemDecoration(divider);
        divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        // Runs after the divider is built because refreshTabs attaches it on the ideas tab; this
        // call also starts the first page load.
        refreshTabs();
        // showEditDialog and the send path need commentDialog and writeComment, which are created
        // here.
        initCommentDialog();

        // Title bar backgrounds are white for light mode and the main text color for dark mode;
        // the scroll listener changes only their alpha.
        ColorDrawable draw_default = new ColorDrawable(Color.WHITE);
        ColorDrawable draw_action = new ColorDrawable(ContextCompat.getColor(this, R.color.main_text_light));
        final ColorDrawable finalDraw_default = draw_default;
        final ColorDrawable finalDraw_action = draw_action;

        // changedState(true) gives the expanded look: number row and divider line hidden, light
        // close icon, empty title and the select button shown. changedState(false) gives the
        // collapsed bar: number row and line shown, dark close icon, nickname as title, select
        // button hidden.
        PullScrollView.ScrollStateListener listener = new PullScrollView.ScrollStateListener() {
            @Override
            public void changedState(boolean isOverScroll) {
                if (isOverScroll) {
                    topNumContainer.setVisibility(View.GONE);
                    titleLine.setVisibility(View.GONE);
                    activityBack.setImageResource(R.drawable.idea_page_close_light);
                    // An empty tag goes with the light icon. The other branch sets
                    // "skin:idea_page_close:src", the tag format the changeskin library reads.
                    activityBack.setTag("");
                } else {
                    topNumContainer.setVisibility(View.VISIBLE);
                    titleLine.setVisibility(View.VISIBLE);
                    activityBack.setImageResource(R.drawable.idea_page_close_dark);
                    activityBack.setTag("skin:idea_page_close:src");
                }

                if (isOverScroll) {
                    activityBack.setImageResource(R.drawable.idea_page_close_light);
                    activityBack.setTag("");
                    topTitle.setText("");
                    titleLine.setVisibility(View.GONE);
                    tvSelect.setVisibility(View.VISIBLE);

                } else {
                    activityBack.setImageResource(R.drawable.idea_page_close_dark);
                    activityBack.setTag("skin:idea_page_close:src");
                    // If the nickname has not arrived yet, the title keeps its previous text.
                    if (!TextUtils.isEmpty(nickName)) topTitle.setText(nickName);
                    titleLine.setVisibility(View.VISIBLE);
                    tvSelect.setVisibility(View.GONE);
                }
            }

            @Override
            public void scrollState(float alpha) {
                // Either the system dark setting or the app dark setting selects the dark
                // background.
                if ((PersonPre.getSystemDark() | PersonPre.getDark())) {
                    // alpha is always 0 or 1 here, which gives 0 or 255, so the bar is either
                    // fully transparent or fully opaque with no gradual fade.
                    finalDraw_action.setAlpha((int) (alpha * 255));
                    //设置view的背景
                    viewTitle.setBackground(finalDraw_action);
                } else {
                    finalDraw_default.setAlpha((int) (alpha * 255));
                    viewTitle.setBackground(finalDraw_default);

                }
            }
        };
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the title
        // bar keeps its initial look.
        if (Build.VERSION.SDK_INT >= 23) {
            nestedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int headView_height = (int) viewTitle.getMeasuredHeight() / 2;
                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headView_height);
                    float alpha;
                    // The threshold is fixed in scroll pixels: at scrollY 315 alpha is 0 and the
                    // header stays expanded, and at 316 alpha becomes 1.
                    if (scrollY <= 315) {
                        alpha = 0;
                    } else {
                        alpha = 1;
                    }
                    listener.scrollState(alpha);
                    // Scrolling from 300 to 400 sets alpha to 1. Because headerShown is still
                    // true, changedState(false) runs once and headerShown becomes false. Further
                    // scrolling beyond 315 triggers nothing more until the position drops back to
                    // 315 or less.
                    if (alpha > 0.5) {
                        if (headerShown) {
                            listener.changedState(false);
                        }
                        headerShown = false;

                    } else {
                        if (!headerShown) {
                            listener.changedState(true);
                        }
                        headerShown = true;
                    }
                }
            });
        }
    }

    /**
     * Loads one page of the groups this user joined, starting at groupPageOffset. A page at offset
     * 0 first clears the adapter, so switching tabs replaces the old rows.
     */
    private void loadJoinedGroups() {
        UserHttpHelper.getInstace(this).getBibleStudyGroupFindUserjoin(
                userId, groupPageOffset, groupPageSize,
                new BaseHttpCallBack<MyBileStudyGroupFindUserjoinResponse>(MyBileStudyGroupFindUserjoinResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Turns off the base callback's progress display before super.onStarted
                        // runs. Every request on this screen does the same.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object ovj, MyBileStudyGroupFindUserjoinResponse response) {
                        if (groupPageOffset == 0) {
                            groupAdapter.clear();
                            // At offset 0 the empty state is set from this response. The check on
                            // the adapter content after the merge decides the final state.
                            if (response.getData() != null && !response.getData().isEmpty()) {
                                noPlanIn.setVisibility(View.GONE);
                            } else {
                                noPlanIn.setVisibility(View.VISIBLE);
                                noIdeaText.setText(R.string.no_bible_group_now);
                            }
                        }
                        if (response.getData() != null) {
                            groupAdapter.addAllItems(response.getData());
                            ideaPageSize = response.getData().size();
                            // The offset advances by the requested size, not by the count
                            // returned. For example it moves from 0 to 30 after the first page
                            // whether 30 or 5 groups came back.
                            groupPageOffset += groupPageSize;
                        } else {
                            // A null page sets the requested group page size to 0.
                            groupPageSize = 0;
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                        if (groupAdapter.getData2().isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                            noIdeaText.setText(R.string.no_bible_group_now);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On failure the page size is set to 0 and the list's refresh state is
                        // completed, so the list does not stay in a loading state.
                        groupPageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        groupPageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }
                });
    }

    /**
     * Builds the reusable reply dialog: placed at the bottom of the screen, as wide as the screen,
     * with the current skin applied to its inflated layout.
     */
    private void initCommentDialog() {
        commentDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = commentDialog.getWindow().getAttributes();
        // The width is set through the window attributes after create(), so the dialog spans the
        // full screen width.
        lp.width = DensityUtil.getScreenWidth();
        commentDialog.getWindow().setAttributes(lp);

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(contentView);

        writeComment = contentView.findViewById(R.id.write_comment);
        postComment = contentView.findViewById(R.id.post_comment);
        boolean dark = PersonPre.getDark();

        int hintColor = ContextCompat.getColor(this, !dark ? R.color.text_gray_light : R.color.text_gray_dark);
        writeComment.setHintTextColor(hintColor);
        writeComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send text turns red (or the dark accent) while there is input and gray when
                // the input is empty, showing whether a tap will submit.
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.bible_color_red : R.color.bible_color_dark));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
                }
            }
        });

        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint decides which message to show. With the default write-comment hint an
                // empty input reports an empty comment; with any other hint it reports an empty
                // reply. In both cases nothing is sent.
                if (writeComment.getHint().toString().equals(getString(R.string.write_comment))
                        && TextUtils.isEmpty(writeComment.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                } else if (TextUtils.isEmpty(writeComment.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                // The text reaches the listener only if one is set. The input is cleared and the
                // dialog closed in either case.
                if (dialogEditListener != null) {
                    dialogEditListener.onEditSubmit(writeComment.getText().toString());
                }
                writeComment.setText("");
                commentDialog.dismiss();


            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 100 ms after the dialog closes, the xUtils task handler hides the keyboard and
                // clears the submit listener.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        dialogEditListener = null;
                    }
                }, 100);
            }
        });
        commentDialog.setView(contentView);
    }

    /**
     * Fills the header from the fetched profile. The background and avatar come from values
     * NumSetUtils derives from userId, not from the dto.
     */
    private void bindUserInfo(UserDto userDto) {
        GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId), pageHeadBack, R.drawable.idea_history_show_back);
        GlideHelper.showCircleUserAvatar(this, NumSetUtils.getUserIcon(userId), personAvatar);

        tvUserName.setText(nickName);

        String Diqu = Tools.getDiqu(userDto.getCountry(), userDto.getProvince(), userDto.getCity());
        if (!TextUtils.isEmpty(Diqu)) {
            tvLastDay.setVisibility(View.VISIBLE);
            // The region appears with a "地区:" label only when Tools.getDiqu returns text;
            // otherwise tvLastDay keeps its visibility from the layout.
            tvLastDay.setText("地区:" + Diqu);
        }
        if (!TextUtils.isEmpty(userDto.getSign())) tvRemarks.setText(userDto.getSign());
        // Sex 1 shows the male icon and 2 the female icon; any other value keeps the layout's
        // default image.
        if (userDto.getSex() == 1) {
            imgSex.setImageResource(R.drawable.check_man);
        } else if (userDto.getSex() == 2) {
            imgSex.setImageResource(R.drawable.check_woman);
        }
    }

    /**
     * Opens the comment thread for one idea with replying to the idea disabled. Like changes
     * restyle the passed like view. Deletes and replies send requests and then call the dialog's
     * load-comments listener with null.
     */
    private void showIdeaCommentDialog(final int position, final BibleStudyGroupCheckinIdeasDto dto, List<BibleStudyGroupIdeasCommentDto> commentDtos, final TextView view) {

        BibleStudyGroupIdeasCommentDialog ideasDialog = new BibleStudyGroupIdeasCommentDialog(mContext, dto, commentDtos);
        ideasDialog.setReplyEnabled(false);
        final View.OnClickListener listener = ideasDialog.getLoadCommentsListener();
        ideasDialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onLikesUpdated(String likes) {
                view.setText(likes);
                // The liked state comes from the locally stored flag for this idea's cid, not from
                // the dialog.
                boolean isLiked = PersonalPre.getBibleStudyGroupIdeaLikeListFlag(dto.getCid());
                if (!isLiked) {
                    view.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                    view.setCompoundDrawablesWithIntrinsicBounds(likeIconNormal, null, null, null);
                } else {
                    view.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                    view.setCompoundDrawablesWithIntrinsicBounds(likeIconSelected, null, null, null);
                }
            }

            @Override
            public void onDeleteClicked(final BibleStudyGroupIdeasCommentDto comment, final int position) {
                long cid = dto.getCid();
                // A non-null comment means deleting that comment by its rid. A null comment means
                // deleting the idea itself, which goes through the confirmation in onDeleteClick.
                if (comment != null) {
                    String rid = comment.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(), cid,
                            rid, position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object o, CommonResponse response) {
                                    // The thread is refreshed only when the response data is 1.
                                    if (response.getData() == 1) listener.onClick(null);
                                }
                            });
                } else onDeleteClick(cid, position);
            }

            @Override
            public void onReplyClicked(final BibleStudyGroupIdeasCommentDto comment) {
                //最外层 fuid  父回复fuid
                BibleStudyGroupDesActivity.DialogEditListener editListener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEditSubmit(String editContent) {
                        // A reply to a comment passes that comment's fuid, funame and rid. A
                        // top-level comment on the idea passes empty strings for all three.
                        if (comment != null) {
                            String fuid = comment.getFuid();
                            String funame = comment.getFuname();
                            String rid = comment.getRid();
                            sendComment(position, dto, fuid, funame, rid, editContent, listener);
                        } else
                            sendComment(position, dto, "", "", "", editContent, listener);
                    }
                };
                // Shows the shared bottom dialog with this callback, so the text is sent only when
                // the user taps send.
                showEditDialog(editListener);
            }
        });
        ideasDialog.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches the comments of one idea and opens the thread dialog with them; the dialog opens
     * only after a successful response.
     */
    @Override
    public void onCommentClick(final int position, final BibleStudyGroupCheckinIdeasDto dto, final TextView view) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(),
                dto.getCid(), new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object ovj, BibleStudyGroupIdeasCommentResponse response) {
                        showIdeaCommentDialog(position, dto, response.getData(), view);
                    }
                });
    }

    /**
     * Sends a like request of the given type and writes the returned text into the view.
     * Tools.isLike is false while the request is pending. It becomes true on success or when this
     * screen is destroyed.
     */
    @Override
    public void updateLike(final TextView view, long cid, String type) {
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, type,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse response) {
                        view.setText(response.getData());
                        Tools.isLike = true;
                    }
                });
    }

    @Override
    public boolean isAdmin(String userId) {
        // Every user is treated as non-admin on this screen.
        return false;
    }

    /**
     * Opens BibleStudyGroupTodayActivity through the data messenger with flag "2", the idea's cid
     * under "gid" and its tid, using request code 2040.
     */
    @Override
    public void onTitleClick(BibleStudyGroupCheckinIdeasDto dto) {
        dataM.putData("flag", "2");
        dataM.putData("gid", dto.getCid());
        dataM.putData("tid", dto.getTid());
        Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
        startActivityForResult(intent, 2040);
    }

    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto dto) {

    }

    /**
     * Shows a confirmation dialog; deleteIdea runs from its click callback.
     */
    @Override
    public void onDeleteClick(final long cid, final int position) {
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteIdea(cid, position);
            }
        });
    }

    /**
     * The listener is stored before the dialog is shown so the send button can use it. Focus and
     * the keyboard are requested 100 ms later, once the dialog window is up.
     */
    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        this.dialogEditListener = listener;
        commentDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                writeComment.setFocusable(true);
                writeComment.setFocusableInTouchMode(true);
                writeComment.requestFocus();
                InputMethodUtils.show(mContext, writeComment);
            }
        }, 100);
    }

    /**
     * Deletes one idea. The row is removed by cid only when the data is 1, but the empty-state
     * check runs on every successful response.
     */
    private void deleteIdea(final long cid, final int position) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(),
                cid, position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse response) {
                        if (response.getData() == 1) {
                            ideasAdapter.removeItem(cid);
                            recyclerAdapter.notifyDataSetChanged();
                        }
                        if (ideasAdapter.getData2().isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                            noIdeaText.setText(R.string.no_bible_idea);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Posts a comment or reply. The sender's nickname is parsed with Gson from the stored user
     * JSON and passed as openId. Data 0 shows a failure toast, data 1 calls the listener to
     * refresh the thread, and any other value does nothing.
     */
    @Override
    public void sendComment(final int position, BibleStudyGroupCheckinIdeasDto dto, String fuid, String funame, String rid, String replyContent, final View.OnClickListener listener) {
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        String openId = userDto.getNickName();
        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(),
                openId, dto.getCid(), fuid, funame, rid, replyContent, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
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
     * Loads one page of this user's ideas, sending the logged-in user's id and token with the
     * request.
     */
    private void loadIdeas() {
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinIdeasUserId(
                PersonPre.getUserID(), PersonPre.getUserToken(),
                userId, ideaPageOffset, ideaPageSize,
                new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object ovj, BibleStudyGroupCheckinIdeasResponse response) {
                        // The first page clears old rows, so a tab switch or a restore does not
                        // append to earlier content.
                        if (ideaPageOffset == 0) {
                            ideasAdapter.clear();
                        }
                        if (response.getData() != null) {
                            ideasAdapter.addAllItems(response.getData());
                            // A first page of 30 sets the size to 30 and the offset to 30. A
                            // following page of 12 sets the size to 12 and the offset to 42. A
                            // null page sets the size to 0.
                            ideaPageSize = response.getData().size();
                            ideaPageOffset += ideaPageSize;
                        } else {
                            ideaPageSize = 0;
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                        // The empty state is decided from the adapter after merging, so an empty
                        // first page shows the no-ideas text.
                        if (ideasAdapter.getData2().isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                            noIdeaText.setText(R.string.no_bible_idea);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        ideaPageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        ideaPageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }
                });
    }

    /**
     * Applies the selected tab: selection state, bold text and colors on both the header and
     * in-page labels. It then swaps the list adapter and reloads from the first page.
     */
    private void refreshTabs() {
        groupChooseHeader.setSelected(tabIndex == 0);
        groundChooseHeader.setSelected(tabIndex == 1);
        groupChoose.setSelected(tabIndex == 0);
        groundChoose.setSelected(tabIndex == 1);
        if (tabIndex == 0) {
            // Typeface.create with NORMAL removes the current style and the second argument then
            // applies bold or normal, so repeated switches do not stack styles.
            groupTextHeader.setTypeface(Typeface.create(groupTextHeader.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            groundTextHeader.setTypeface(Typeface.create(groundTextHeader.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            groupTextHeader.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            groundTextHeader.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            // The in-page labels take their base typeface from the header labels.
            groupText.setTypeface(Typeface.create(groupTextHeader.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            groundText.setTypeface(Typeface.create(groundTextHeader.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            groupText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            groundText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        } else {
            groupTextHeader.setTypeface(Typeface.create(groupTextHeader.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            groundTextHeader.setTypeface(Typeface.create(groundTextHeader.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            groupTextHeader.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            groundTextHeader.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));

            groupText.setTypeface(Typeface.create(groupTextHeader.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            groundText.setTypeface(Typeface.create(groundTextHeader.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            groupText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            groundText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
        }

        // Each switch creates a new wrapper and resets paging to offset 0 and size 30 before
        // loading, so the first page always replaces the list.
        if (tabIndex == 0) {
            recyclerAdapter = new LRecyclerViewAdapter(ideasAdapter);
            pageList.setAdapter(recyclerAdapter);
            ideaPageOffset = 0;
            ideaPageSize = 30;
            loadIdeas();
            // Removing before adding prevents a duplicate divider when the ideas tab is selected
            // again. The groups tab shows no divider.
            pageList.removeItemDecoration(divider);
            pageList.addItemDecoration(divider);
        } else {
            recyclerAdapter = new LRecyclerViewAdapter(groupAdapter);
            pageList.setAdapter(recyclerAdapter);
            pageList.removeItemDecoration(divider);
            groupPageOffset = 0;
            groupPageSize = 30;
            loadJoinedGroups();
        }
    }

    /**
     * Sets Tools.isLike back to true so a like request still pending when the screen closes does
     * not leave it false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.isLike = true;
    }

    /**
     * Puts the saved id back into the data messenger and runs initWidget again, which reloads the
     * profile and the current tab.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dataM.putData("usreId", savedInstanceState.getSerializable("usreId"));
        initWidget(savedInstanceState);
    }

    /**
     * Saves the user id under the same key that initWidget reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("usreId",userId);
    }

    /**
     * Fetches the full group and passes it to BibleStudyGroupIntroduceActivity through the app
     * data messenger with flag 2. It then logs event_study_group_join with from "1" and the group
     * title.
     */
    private void loadGroupDetail(long gid){
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid,
                new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object ovj, BibleStudyGroupResponse response) {

                        BibleStudyGroupDto data = response.getData();
                        // The group and flag are stored before startActivityClass so the next
                        // screen can read them when it starts.
                        MyApp.getDataMessenger().putData("BibleStudyGroupDto", data);
                        MyApp.getDataMessenger().putData("flag", 2);
                        startActivityClass(BibleStudyGroupIntroduceActivity.class);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("from", "1");
                        firebaseUtils.getBundle().putString("title", data.getTitle());
                        firebaseUtils.doLogEvent("event_study_group_join");

                    }
                });
    }
}
