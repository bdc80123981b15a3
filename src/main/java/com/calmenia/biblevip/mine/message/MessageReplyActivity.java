/*
 * Shows one comment on an idea, a prayer or a question with its paged replies, and lets a
 * signed-in user like the comment, reply to it or to one of its replies, delete their comment or
 * reply, copy a reply's text, and mark a question answer as adopted. initWidget reads the comment
 * id, type and list position from the launching intent, builds the list with a header for the
 * comment and a reusable reply dialog, then starts the loads for that type. Every network action
 * switches on discussType to pick a UserHttpHelper call, and the load callbacks write into shared
 * fields: discuss for the header, the adapter for reply rows, and pageOffset/pageSize for paging.
 * The caller learns the outcome through setResult, which starts as RESULT_OK and is replaced by
 * the list position when the comment is deleted or turns out to be gone.
 */
package com.calmenia.biblevip.mine.message;

import android.app.Activity;
import android.content.ClipboardManager;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.QuestionDiscussDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.resp.PrayDiscussResponse;
import com.calmenia.httplib.resp.PrayReplyResponse;
import com.calmenia.httplib.resp.QuestionDiscussResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 评论回复界面：类型0为点子评论，1为祷告评论，2为问题评论
 **/
@ContentView(R.layout.activity_all_reply)
public class MessageReplyActivity extends BaseBibleActivity {
    @ViewInject(R.id.reply_container)
    public LinearLayout replyContainer;

    /**
     * Pull-to-refresh list. initWidget wires refresh to reload from offset zero, and load-more
     * either fetches the next page or shows the end footer.
     */
    @ViewInject(R.id.reply_list)
    public LRecyclerView replyList;

    /**
     * Shows the reply count as reply(n). Tapping it opens the web page of the idea, prayer or
     * question that owns this comment.
     */
    @ViewInject(R.id.reply_title)
    public TextView replyTitle;

    /**
     * Adopt toggle for a question answer. Only type 2 makes it visible, and its selected state
     * mirrors discuss.getAdopt() == 1.
     */
    @ViewInject(R.id.quest_agree)
    public LinearLayout questAgree;

    @ViewInject(R.id.write_reply)
    public TextView writeReply;

    /**
     * Shown only when the loaded comment's user id equals the stored user id, so only the author
     * sees the delete action.
     */
    @ViewInject(R.id.delete_apply)
    public LinearLayout deleteApply;

    @ViewInject(R.id.agree_text)
    public TextView agreeText;

    /**
     * Header widgets. They are found in initHeader rather than injected because they live in the
     * inflated list header, not in the activity layout.
     */
    public TextView likeNum;
    public TextView nickText;
    public TextView timeText;
    public TextView contentText;
    public ImageView avatarImage;

    //传递自己，点赞评论的时候要用到自己的信息
    public UserDto user;
    /**
     * Holds 0, 1 or 2 from the intent extra, with 0 as the fallback. Each network action switches
     * on it, and any other value matches no case, so nothing is loaded or sent.
     */
    public int discussType;
    /**
     * Row index of this comment in the caller's list, or -1 when none was passed. Several exits
     * hand it back as the result code, and most of them check for -1 first.
     */
    public int position = -1;

    /**
     * Holds the reply rows. wrapperAdapter wraps it to carry the header view and long-click
     * handling, which is why changes are announced through wrapperAdapter.notifyDataSetChanged.
     */
    public MessageReplyAdapter adapter;
    public LRecyclerViewAdapter wrapperAdapter;

    //回复Dialog
    public AlertDialog replyDialog;
    /**
     * Built in initReplyDialog. Its text is cleared after each successful reply, so the next time
     * the dialog opens it starts empty.
     */
    public EditText replyInput;
    public TextView postComment;
    //回复输入框的回复对象ID
    public long replyToId = -1;


    //为了分页，留着用
    public int pageOffset = 0;
    /**
     * Besides the default, after each load it holds how many rows the last page returned.
     * Load-more compares it with 30 to decide whether another page can exist.
     */
    public int pageSize = 30; //每页默认最多30条

    /**
     * Local copy of the reply total shown in replyTitle. It is set from the header data or from
     * the count returned by a posted reply, and it drops by one for each deleted reply.
     */
    public int replyCount;
    /**
     * The comment shown in the header. It stays null until a header load succeeds, which is why
     * the title and like handlers check for null first.
     */
    public QuestionDiscussDto discuss;

    /**
     * Read from EXTRA_DISCUSS with -1 as the fallback. Every request on this screen is keyed by
     * it.
     */
    public long discussId;
    /**
     * Set to true after a like, a posted reply or a reply deletion succeeds.
     */
    public boolean dataChanged = false;
    /**
     * Intent extra keys. start writes them, and initWidget reads them back.
     */
    public static String EXTRA_DISCUSS = "extraDiscuss";
    public static String EXTRA_DISCUSS_TYPE = "extraDiscussType";
    public static String EXTRA_DISCUSS_POSITION = "extraDiscussPosition";

    /**
     * Used once, in initWidget, to parse the stored user profile.
     */
    public Gson gson;

    /**
     * Packs the id, type and list position into the intent and starts this screen for a result
     * under request code 1041. The caller's onActivityResult therefore receives whatever setResult
     * leaves here when the screen finishes.
     */
    public static void start(Activity activity, long discussId, int discussType, int position) {
        Intent intent = new Intent(activity, MessageReplyActivity.class);
        intent.putExtra(EXTRA_DISCUSS, discussId);
        intent.putExtra(EXTRA_DISCUSS_TYPE, discussType);
        intent.putExtra(EXTRA_DISCUSS_POSITION, position);
        activity.startActivityForResult(intent, 1041);
    }

    /**
     * xUtils routes clicks on these five ids to this method.
     */
    @Event(value = {R.id.activity_back, R.id.reply_container, R.id.quest_agree, R.id.reply_title, R.id.delete_apply})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.delete_apply:
                // The comment is deleted only after the user confirms in the dialog.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_delete_comment), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDiscuss2();
                    }
                });
                break;
            case R.id.quest_agree:
                // Sends the flipped flag 1 - adopt, so 0 becomes 1 and 1 becomes 0. The local
                // flag, the selected state and the label change only after the server reports
                // success, so a failed call leaves the screen as it was.
                UserHttpHelper.getInstace(this).adoptTrouble(PersonPre.getUserID(), PersonPre.getUserToken(),
                        discussId,
                        1 - discuss.getAdopt(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                discuss.setAdopt(1 - discuss.getAdopt());
                                questAgree.setSelected(discuss.getAdopt() == 1);
                                agreeText.setText(getString(discuss.getAdopt() == 1 ? R.string.already_agree_trouble : R.string.agree_this_answer));
                            }
                        });
                break;
            case R.id.reply_container:
                // The dialog is shown first. replyToId -1 marks a reply aimed at the comment
                // itself rather than at one of its replies.
                replyDialog.show();
                replyToId = -1;
                // Focus and the soft keyboard are requested 100 ms later, which gives the dialog
                // time to appear before its input field is focused.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyInput.setFocusable(true);
                        replyInput.setFocusableInTouchMode(true);
                        replyInput.requestFocus();
                        InputMethodUtils.show(MessageReplyActivity.this, replyInput);
                    }
                }, 100);
                break;
            case R.id.reply_title:
                // Header data arrives asynchronously, so a tap before it has loaded does nothing.
                if (discuss == null) return;
                // getTroubleId holds the id of the owning prayer, idea or question, as filled in
                // by the loader for that type. Each type builds its own web address from that id
                // and passes position along.
                switch (discussType) {
                    case 1:
                        ExchangeWebActivity.launch(this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + discuss.getTroubleId() + "&active=1&reback=1", position);
                        break;
                    case 0:
                        ExchangeWebActivity.launch(this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(Long.toString(discuss.getTroubleId())), position);
                        break;
                    case 2:
                        ExchangeWebActivity.launch(this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + discuss.getTroubleId() + "&reback=1", position);
                        break;
                }
                break;
        }
    }

    /**
     * Builds the bottom-anchored reply dialog once. It is reused for every reply, and the reply
     * target travels in replyToId rather than in the dialog.
     */
    public final void initReplyDialog() {
        replyDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        replyDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = replyDialog.getWindow().getAttributes();
        // Stretches the dialog window to the full screen width.
        params.width = DensityUtil.getScreenWidth();
        replyDialog.getWindow().setAttributes(params);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);

        // Applies the current skin to the freshly inflated dialog view.
        SkinManager.getInstance().injectSkin(dialogView);

        replyInput = (EditText) dialogView.findViewById(R.id.write_comment);
        postComment = (TextView) dialogView.findViewById(R.id.post_comment);
        //这里直接hardCode，因为复用的是评论而不是回复
        replyInput.setHint(getString(R.string.write_reply));
        replyInput.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button takes the accent colour while there is text and turns gray when
                // the input is empty. Both colours follow the dark-mode setting.
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(MessageReplyActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(MessageReplyActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a tip and keeps the dialog open.
                if (TextUtils.isEmpty(replyInput.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                } else {
                    // replyToId is passed as an argument before dismiss runs, because the dismiss
                    // listener resets the field to -1.
                    sendReply(replyInput.getText().toString(), replyToId);
                    replyDialog.dismiss();
                }
            }
        });
        replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting here means the next time the dialog opens it replies to the comment,
                // unless a reply row sets a target.
                replyToId = -1;
                // The keyboard is hidden 100 ms later, after the dialog has gone.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(MessageReplyActivity.this);
                    }
                }, 100);
            }
        });
        replyDialog.setView(dialogView);
    }

    /**
     * Inflates the comment header, keeps its widgets for refreshHeader and adds it to
     * wrapperAdapter. It must run after wrapperAdapter exists and before any load callback calls
     * refreshHeader.
     */
    public final void initHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_reply_idea, null);

        SkinManager.getInstance().injectSkin(header);

        //头部初始化
        likeNum = (TextView) header.findViewById(R.id.like_num);
        avatarImage = (ImageView) header.findViewById(R.id.comment_avatar);
        nickText = (TextView) header.findViewById(R.id.comment_nick);
        timeText = (TextView) header.findViewById(R.id.comment_time);
        contentText = (TextView) header.findViewById(R.id.comment_content);
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
        // setCompoundDrawables draws only within bounds that are already set, so the drawable is
        // sized to its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeNum.setCompoundDrawables(drawable, null, null, null);

        // The like action is wired only when a user id is stored. Otherwise tapping the count does
        // nothing.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            likeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (discuss == null) return;
                    // Checks whether this comment id is already in the locally stored like list
                    // for its type and passes that to praise, which sends the opposite action.
                    switch (discussType) {
                        case 0:
                            boolean praised = PersonalPre.getCommentLikeList().contains(String.valueOf(discuss.getDiscussId()));
                            praise(praised);
                            break;
                        case 1:
                            boolean praised1 = PersonalPre.getPrayPraiseList().contains(String.valueOf(discuss.getDiscussId()));
                            praise(praised1);
                            break;
                        case 2:
                            boolean praised2 = PersonalPre.getTroubleCommentPraiseList().contains(String.valueOf(discuss.getDiscussId()));
                            praise(praised2);
                            break;
                    }
                }

            });
        }
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPageActivity.launchPersonPage2(MessageReplyActivity.this, discuss.getUserId());
            }
        });
        wrapperAdapter.addHeaderView(header);
    }


    /**
     * Fetches one page of replies to an idea comment (type 0), starting at pageOffset with
     * pageSize rows. The same response also carries the comment's own data, so the header is
     * rebuilt from it as well.
     */
    public final void loadReplies() {
        UserHttpHelper.getInstace(this).getReplys(discussId, pageOffset, pageSize, new BaseHttpCallBack<IdeaReplyResponse>(IdeaReplyResponse.class, this) {
            @Override
            public void onStarted() {
                //由下拉刷新不再显示固定的进度条
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object what, IdeaReplyResponse resp) {
                // Code 407 is handled as the comment having been deleted: a tip is shown, position
                // is returned as the result code and the screen closes.
                if (resp.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    setResult(position);
                    finish();
                } else {
                    super.onResultFail(what, resp);
                    // Ends the refresh animation on failure too, so the list is not left in its
                    // loading state.
                    replyList.refreshComplete(0);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                replyList.refreshComplete(0);
            }

            @Override
            public void onResultSuccess(Object what, IdeaReplyResponse resp) {

                // Offset zero means a first load or a refresh, so the old rows are dropped before
                // the new page is added.
                if (pageOffset == 0) {
                    adapter.clear();
                }

                if (resp.getData() != null) {
                    // A fresh QuestionDiscussDto is filled so that refreshHeader and the click
                    // handlers shared with the other types can read it. getThinkId goes into
                    // troubleId, the field the title click uses.
                    discuss = new QuestionDiscussDto();
                    discuss.setReplyCount(resp.getData().getReplyCount());
                    discuss.setTroubleId(resp.getData().getThinkId());
                    discuss.setDiscussId(discussId);
                    // Only the comment's author sees the delete button.
                    if (resp.getData().getUserId().equals(PersonPre.getUserID())) {
                        deleteApply.setVisibility(View.VISIBLE);
                    } else {
                        deleteApply.setVisibility(View.GONE);
                    }
                    discuss.setUserId(resp.getData().getUserId());
                    discuss.setAvatar(resp.getData().getAvatar());
                    discuss.setTime(resp.getData().getTime());
                    discuss.setPraiserCount(resp.getData().getPraiserCount());
                    discuss.setCommentContent(resp.getData().getCommentContent());
                    discuss.setNickName(resp.getData().getNickName());
                    refreshHeader();
                    adapter.addAllItems(resp.getData().getReplies());
                    // pageSize becomes the row count of this page and pageOffset moves past it.
                    // For example, a first page of 30 gives 30/30, and a next page of 12 gives
                    // pageSize 12 and pageOffset 42. The next load-more then sees 12 < 30 and
                    // stops.
                    pageSize = resp.getData().getReplies().size();
                    pageOffset += pageSize;
                } else {
                    // With no data, pageSize is set to 0, so the next load-more shows the end
                    // footer instead of requesting again.
                    pageSize = 0;
                }
                wrapperAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }
        });
    }


    /**
     * Copies discuss into the header widgets and the title. Every loader calls it right after
     * replacing discuss, so discuss is non-null here.
     */
    public final void refreshHeader() {
        replyCount = discuss.getReplyCount();
        replyTitle.setText(getString(R.string.reply) + "(" + discuss.getReplyCount() + ")");
        GlideHelper.showCircleUserAvatar(discuss.getAvatar(), avatarImage);
        nickText.setText(discuss.getNickName());
        // Formats the comment time as month-day hour:minute with DateStampUtils.
        timeText.setText(DateStampUtils.formatUnixTime1(discuss.getTime(), "MM-dd HH:mm"));
        contentText.setText(discuss.getCommentContent());
        likeNum.setText(String.valueOf(discuss.getPraiserCount()));
        // The header's liked state is read from the like list for the discussion type.
        String likeKey = String.valueOf(discuss.getDiscussId());
        likeNum.setSelected(discussType == 1 ? PersonalPre.getPrayPraiseList().contains(likeKey)
                : discussType == 2 ? PersonalPre.getTroubleCommentPraiseList().contains(likeKey)
                : PersonalPre.getCommentLikeList().contains(likeKey));


        // Adopt state and label are refreshed even for types that keep questAgree hidden.
        questAgree.setSelected(discuss.getAdopt() == 1);
        agreeText.setText(getString(discuss.getAdopt() == 1 ? R.string.already_agree_trouble : R.string.agree_this_answer));
    }


    /**
     * Sets up the user, the extras, the list, the header and the dialog in that order, then starts
     * the loads for the type.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        try {
            // The stored profile supplies the nickname and icon sent with likes and replies. If
            // parsing throws, an empty UserDto is used so those calls still have a user object.
            user = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            user = new UserDto();
            e.printStackTrace();
        }

        // Without a stored user id, the reply entry is hidden.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            replyContainer.setVisibility(View.GONE);
        }

        // RESULT_OK is the default. Paths that delete the comment or find it gone overwrite it
        // with position.
        this.setResult(RESULT_OK);

        discussId = getIntent().getLongExtra(EXTRA_DISCUSS, -1);

        discussType = getIntent().getIntExtra(EXTRA_DISCUSS_TYPE, 0);

        position = getIntent().getIntExtra(EXTRA_DISCUSS_POSITION, -1);

        // The adapter is created before initHeader runs, because initHeader adds the header to
        // wrapperAdapter.
        adapter = new MessageReplyAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        replyList.setLayoutManager(new LinearLayoutManager(this));
        // Picks the write-reply icon for the dark or light theme and sizes it before setting it.
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        writeReply.setCompoundDrawables(drawable, null, null, null);
        initHeader();
        replyList.setAdapter(wrapperAdapter);
        replyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page with the full page size, so the loader's
                // offset-zero branch clears the old rows.
                pageOffset = 0;
                pageSize = 30;
                switch (discussType) {
                    case 0:
                        loadReplies();
                        break;
                    case 1:
                        loadPrayReplies();
                        break;
                    case 2:
                        loadTroubleReplies();
                        break;

                }
            }
        });
        replyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30 means nothing is left. For example, 12 rows fails
                // the check, so the footer switches to no-more, and the empty-list hint appears
                // only when the adapter holds no rows.
                if (pageSize < 30) {
                    replyList.setFooterViewColor(R.color.transparent, R.color.transparent, PersonPre.getDark() ? R.color.dark_normal_color : R.color.back_gray_light);
                    replyList.setFooterViewHint("加载中", adapter.isEmpty2() ? "暂无回复" : "", "");
                    replyList.setNoMore(true);
                } else {
                    switch (discussType) {
                        case 0:
                            loadReplies();
                            break;
                        case 1:
                            loadPrayReplies();
                            break;
                        case 2:
                            loadTroubleReplies();
                            break;

                    }
                }
            }
        });
        adapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int id, final int index) {
                switch (id) {
                    case R.id.reply_reply:
                        replyDialog.show();
                        //回复对象ID刷新一下
                        replyToId = adapter.getItem2(index).getReplyId();
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                replyInput.setFocusable(true);
                                replyInput.setFocusableInTouchMode(true);
                                replyInput.requestFocus();
                                InputMethodUtils.show(MessageReplyActivity.this, replyInput);
                            }
                        }, 100);
                        break;
                    case R.id.reply_avatar:
                        PersonPageActivity.launchPersonPage2(MessageReplyActivity.this, adapter.getItem2(index).getUserId());
                        break;

                    case R.id.delete_reply:
                        // The reply is deleted only after the user confirms.
                        DialogHelper.showEasyDialog(MessageReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeReply(index);
                            }
                        });
                        break;
                }
            }
        });


        //长按弹出复制粘贴框
        wrapperAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Entry 0 shows the reply as nickname:content, 1 copies and 2 cancels. Tapping
                // entry 0 matches no case, so nothing happens.
                List<String> list = new ArrayList<>();
                list.add(adapter.getItem2(position).getNickName() + ":" + adapter.getItem2(position).getContent());
                list.add(getString(R.string.copy));
                list.add(getString(R.string.cancel));
                DialogHelper.showListDialog(MessageReplyActivity.this, list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // Copies only the reply content, without the nickname.
                                clipboard.setText(adapter.getItem2(position).getContent());
                                showTipsId(R.string.copy_success);
                                dialog.dismiss();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
        });


        // Built before the first load starts, so the reply entry works as soon as it is shown.
        initReplyDialog();

        // For type 0, the reply request also brings the header data. Types 1 and 2 fetch the
        // header and the first page with separate requests, and only type 2 shows the adopt
        // toggle.
        switch (discussType) {
            case 0:
                loadReplies();
                questAgree.setVisibility(View.GONE);
                break;
            case 1:
                loadPrayDiscuss();
                loadPrayReplies();
                questAgree.setVisibility(View.GONE);
                break;
            case 2:
                loadTroubleDiscuss();
                loadTroubleReplies();
                questAgree.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return under request code 1067 closes this screen. An integer result other than -1
        // in the returned data is passed on as this screen's result code first.
        if (requestCode == 1067) {
            if (data != null) {
                int result = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (result != -1) {
                    setResult(result);
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * praised is the current state, and the request asks for the opposite: 0 to unlike, 1 to like.
     * On success, the header shows the count the server returns in data and the selected state
     * flips.
     */
    public final void praise(boolean praised) {
        switch (discussType) {
            case 0:
                // Type 0 sends the comment id, the action and the user's nickname and icon.
                UserHttpHelper.getInstace(MessageReplyActivity.this).likeComment(discussId, praised ? 0 : 1, PersonPre.getUserID(),
                        user.getNickName(), user.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                // Code 407 means the comment is gone, so the screen returns
                                // position and closes.
                                if (resp.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    setResult(position);
                                    finish();
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                // NumSetUtils.changeLargeNum formats the returned like count for
                                // display.
                                likeNum.setText(NumSetUtils.changeLargeNum(resp.getData()));
                                // For type 0, the local like list is updated explicitly: the id is
                                // removed after an unlike and added after a like.
                                if (praised) {
                                    PersonalPre.removeCommentLike(String.valueOf(discussId));
                                } else {
                                    PersonalPre.addCommentLike(String.valueOf(discussId));
                                }
                                likeNum.setSelected(!praised);
                                dataChanged = true;
                            }
                        });
                break;
            case 1:
                UserHttpHelper.getInstace(MessageReplyActivity.this).prayDiscussPraise(PersonPre.getUserID(), PersonPre.getUserToken(), user.getNickName(),
                        user.getIcon(), discussId, praised ? 0 : 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                if (resp.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    if (position != -1) {
                                        setResult(position);
                                    }
                                    finish();
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                likeNum.setText(NumSetUtils.changeLargeNum(resp.getData()));
                                // For type 1, the change is recorded by handing the id to
                                // updatePrayPraiseList.
                                PersonalPre.updatePrayPraiseList(String.valueOf(discussId));
                                likeNum.setSelected(!praised);
                                dataChanged = true;
                            }
                        });
                break;
            case 2:
                UserHttpHelper.getInstace(MessageReplyActivity.this).praiseQuestDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(), user.getNickName(),
                        user.getIcon(), discussId, praised ? 0 : 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                if (resp.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    if (position != -1) {
                                        setResult(position);
                                    }
                                    finish();
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                likeNum.setText(NumSetUtils.changeLargeNum(resp.getData()));
                                // For type 2, the change is recorded by handing the id to
                                // updateTroubleCommentPraiseList.
                                PersonalPre.updateTroubleCommentPraiseList(String.valueOf(discussId));
                                likeNum.setSelected(!praised);
                                dataChanged = true;
                            }
                        });
                break;
        }

    }


    /**
     * replyToId is -1 for a reply to the comment itself, or the id of the reply being answered. On
     * success, the server returns the new reply total in data, and the first page is reloaded so
     * the new reply appears.
     */
    public final void sendReply(String content, long replyToId) {
        switch (discussType) {
            case 0:
                UserHttpHelper.getInstace(this).replyComment(discussId, user.getNickName(), user.getIcon(), content, PersonPre.getUserID(), PersonPre.getUserToken(), replyToId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object what, CommonResponse resp) {
                        if (resp.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            setResult(position);
                            finish();
                        } else {
                            super.onResultFail(what, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse errorDto) {
                        showTipsText(getString(R.string.reply_success));
                        //刷新头部回复数目
                        replyInput.setText("");
                        // The returned total replaces replyCount, so the title shows the server's
                        // count rather than a local increment.
                        replyCount = errorDto.getData();
                        replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                        // Paging restarts at offset zero, which makes loadReplies clear the list
                        // before refilling it.
                        pageOffset = 0;
                        pageSize = 30;
                        loadReplies();
                        dataChanged = true;
                    }
                });
                break;
            case 1:
                UserHttpHelper.getInstace(this).postPrayReply(PersonPre.getUserID(), PersonPre.getUserToken(), user.getNickName(), user.getIcon(), discussId, content, replyToId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object what, CommonResponse resp) {
                        if (resp.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            setResult(position);
                            finish();
                        } else {
                            super.onResultFail(what, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse errorDto) {
                        showTipsText(getString(R.string.reply_success));
                        // For prayer replies, the title count, the cleared input and the reload
                        // follow the same steps as type 0.
                        replyCount = errorDto.getData();
                        replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                        replyInput.setText("");
                        pageOffset = 0;
                        pageSize = 30;
                        loadPrayReplies();
                        dataChanged = true;
                    }
                });
                break;
            case 2:
                UserHttpHelper.getInstace(this).postTroubleReply(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, user.getNickName(), user.getIcon(), content, replyToId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object what, CommonResponse resp) {
                        if (resp.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            setResult(position);
                            finish();
                        } else {
                            super.onResultFail(what, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse errorDto) {
                        showTipsText(getString(R.string.reply_success));
                        // For question replies, the title count, the cleared input and the reload
                        // follow the same steps as type 0.
                        replyCount = errorDto.getData();
                        replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                        replyInput.setText("");
                        pageOffset = 0;
                        pageSize = 30;
                        loadTroubleReplies();
                        dataChanged = true;
                    }
                });
                break;
        }
    }


    /**
     * Deletes the comment itself through the endpoint for its type. On success it shows a tip,
     * returns position when one was passed and closes. Failures fall through to BaseHttpCallBack's
     * default handling.
     */
    public final void deleteDiscuss2() {
        switch (discussType) {
            case 0:
                UserHttpHelper.getInstace(this).deleteDiscuss(discussId, PersonPre.getUserID(),
                        PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                // setShowProgress(false) is called before super.onStarted, so the
                                // flag is already in place when the base callback starts.
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                if (position != -1) {
                                    setResult(position);
                                }
                                finish();
                            }
                        });
                break;
            case 1:
                UserHttpHelper.getInstace(this).deletePrayDiscuss(PersonPre.getUserID(),
                        PersonPre.getUserToken(), discussId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                if (position != -1) {
                                    setResult(position);
                                }
                                finish();
                            }
                        });
                break;
            case 2:
                UserHttpHelper.getInstace(this).removeDiscuss(PersonPre.getUserID(),
                        PersonPre.getUserToken(), discussId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                if (position != -1) {
                                    setResult(position);
                                }
                                finish();
                            }
                        });
                break;
        }
    }


    /**
     * index points into the adapter, and the reply id is read from that row when the request is
     * built. On success, the row is removed and the title count drops by one, for example from
     * reply(5) to reply(4).
     */
    public final void removeReply(final int index) {
        switch (discussType) {
            case 0:
                UserHttpHelper.getInstace(this).deleteReply(PersonPre.getUserID(),
                        PersonPre.getUserToken(), adapter.getItem2(index).getReplyId(),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                // The row is removed before notifyDataSetChanged, so the list
                                // redraws without it.
                                adapter.removeItem(index);
                                replyCount--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                dataChanged = true;
                                wrapperAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                // Code 407 is treated as the reply being gone already: the row is
                                // removed and the count lowered the same way as on success.
                                if (resp.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    adapter.removeItem(index);
                                    wrapperAdapter.notifyDataSetChanged();
                                    replyCount--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }
                        });
                break;
            case 1:
                UserHttpHelper.getInstace(this).deletePrayReply(PersonPre.getUserID(),
                        PersonPre.getUserToken(), adapter.getItem2(index).getReplyId(),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                adapter.removeItem(index);
                                replyCount--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                dataChanged = true;
                                wrapperAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                if (resp.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    adapter.removeItem(index);
                                    wrapperAdapter.notifyDataSetChanged();
                                    replyCount--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }
                        });
                break;
            case 2:
                UserHttpHelper.getInstace(this).removeTroubleReply(PersonPre.getUserID(),
                        PersonPre.getUserToken(), adapter.getItem2(index).getReplyId(),
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object what, CommonResponse resp) {
                                showTipsId(R.string.delete_success);
                                adapter.removeItem(index);
                                replyCount--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                dataChanged = true;
                                wrapperAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object what, CommonResponse resp) {
                                if (resp.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    adapter.removeItem(index);
                                    wrapperAdapter.notifyDataSetChanged();
                                    replyCount--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
                                } else {
                                    super.onResultFail(what, resp);
                                }
                            }
                        });
                break;
        }
    }


    //加载祈祷的评论
    public final void loadPrayDiscuss() {
        // Loads the header data for a prayer comment (type 1). A response without data leaves
        // discuss and the header unchanged.
        UserHttpHelper.getInstace(this).getPrayDiscuss(discussId,
                new BaseHttpCallBack<PrayDiscussResponse>(PrayDiscussResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object what, PrayDiscussResponse resp) {
                        // Code 407 closes the screen, returning position when one was passed.
                        if (resp.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            if (position != -1) {
                                setResult(position);
                            }
                            finish();
                        } else {
                            super.onResultFail(what, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object what, PrayDiscussResponse resp) {
                        if (resp.getData() == null) return;
                        discuss = new QuestionDiscussDto();
                        discuss.setDiscussId(resp.getData().getDiscussId());
                        discuss.setAvatar(resp.getData().getAvatar());
                        discuss.setNickName(resp.getData().getNickName());
                        discuss.setPraiserCount(resp.getData().getPraiserCount());
                        discuss.setCommentContent(resp.getData().getCommentContent());
                        discuss.setTime(resp.getData().getTime());
                        discuss.setUserId(resp.getData().getUserId());
                        if (resp.getData().getUserId().equals(PersonPre.getUserID())) {
                            deleteApply.setVisibility(View.VISIBLE);
                        } else {
                            deleteApply.setVisibility(View.GONE);
                        }
                        // prayId goes into troubleId, which the title click uses for the prayer
                        // page address.
                        discuss.setTroubleId(resp.getData().getPrayId());
                        discuss.setReplyCount(resp.getData().getReplyCount());
                        refreshHeader();
                    }
                });
    }

    /**
     * Fetches one page of prayer replies. The response data is the reply list itself, so pageSize
     * and pageOffset are taken straight from its size.
     */
    public final void loadPrayReplies() {
        UserHttpHelper.getInstace(this).findPrayReplyPage(PersonPre.getUserID(),
                PersonPre.getUserToken(), discussId, pageOffset, pageSize, new BaseHttpCallBack<PrayReplyResponse>(PrayReplyResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A network error sets pageSize to 0, so the next load-more shows the end
                        // footer rather than retrying.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        //由下拉刷新不再显示固定的进度条
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object what, PrayReplyResponse resp) {
                        super.onResultFail(what, resp);
                        // A failed result also sets pageSize to 0 and ends the refresh animation.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object what, PrayReplyResponse resp) {
                        // Offset zero means a first load or a refresh, so the old rows are cleared
                        // first.
                        if (pageOffset == 0) {
                            adapter.clear();
                        }
                        // For example, 30 rows at offset 0 give pageSize 30 and pageOffset 30, so
                        // load-more asks again. A page of 7 gives pageSize 7, and the next
                        // load-more stops.
                        pageSize = resp.getData().size();
                        pageOffset += pageSize;
                        adapter.addAllItems(resp.getData());
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }
                });
    }


    /**
     * Loads the header data for a question answer (type 2). The response data is already a
     * QuestionDiscussDto, including the adopt flag, so it replaces discuss directly.
     */
    public final void loadTroubleDiscuss() {
        UserHttpHelper.getInstace(this).getTroubleDiscuss(discussId,
                new BaseHttpCallBack<QuestionDiscussResponse>(QuestionDiscussResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object what, QuestionDiscussResponse resp) {
                        if (resp.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            if (position != -1) {
                                setResult(position);
                            }
                            finish();
                        } else {
                            super.onResultFail(what, resp);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object what, QuestionDiscussResponse resp) {
                        discuss = resp.getData();
                        // Only the answer's author sees the delete button.
                        if (resp.getData().getUserId().equals(PersonPre.getUserID())) {
                            deleteApply.setVisibility(View.VISIBLE);
                        } else {
                            deleteApply.setVisibility(View.GONE);
                        }
                        refreshHeader();

                    }
                });
    }


    /**
     * Fetches one page of question replies. It parses into the same PrayReplyResponse type as
     * prayer replies and follows the same paging steps.
     */
    public final void loadTroubleReplies() {
        UserHttpHelper.getInstace(this).findTroubleReplyPage(PersonPre.getUserID(),
                PersonPre.getUserToken(), discussId, pageOffset, pageSize, new BaseHttpCallBack<PrayReplyResponse>(PrayReplyResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A network error sets pageSize to 0, so the next load-more shows the end
                        // footer.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }

                    @Override
                    public void onStarted() {
                        //由下拉刷新不再显示固定的进度条
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object what, PrayReplyResponse resp) {
                        super.onResultFail(what, resp);
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }
                    @Override
                    public void onResultSuccess(Object what, PrayReplyResponse resp) {
                        // Offset zero means a first load or a refresh, so the old rows are dropped
                        // before the new page is added.
                        if (pageOffset == 0) {
                            adapter.clear();
                        }
                        // pageSize becomes this page's row count and pageOffset moves past it, the
                        // same way as in loadPrayReplies.
                        pageSize = resp.getData().size();
                        pageOffset += pageSize;
                        adapter.addAllItems(resp.getData());
                        wrapperAdapter.notifyDataSetChanged();
                        replyList.refreshComplete(0);
                    }
                });
    }

}
