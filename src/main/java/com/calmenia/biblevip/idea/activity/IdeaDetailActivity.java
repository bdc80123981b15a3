/*
 * Shows one shared idea (a note tied to a Bible book and chapter) above a paged list of its
 * comments. The user can like, comment on, reply to, edit, delete, report or share it. initWidget
 * builds the list and header, then loadIdeaComments fetches a first batch of comments, records
 * their IDs and chains into loadIdeaDetail. loadIdeaDetail fills the counts (and the header when
 * only an ID was passed) and appends further pages by pageOffset and pageSize, skipping IDs
 * already listed. Two bottom dialogs are reused, one for comments and replies and one for editing
 * and reporting. When an idea request answers code 407, or the idea is deleted here, the screen
 * finishes with result 2020; on back it returns the current idea data with 2006 or RESULT_OK.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.adapter.IdeaDetailAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.IdeaDetailDto;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaDetailResponse;
import com.calmenia.httplib.resp.IdeaWonderResponse;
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
 * ideaData holds the idea being shown. It stays null when the screen was started with only an ID
 * (launchIdeaDetail) until loadIdeaDetail builds it, which is why several handlers check it for
 * null first. layoutManager is kept so the list can be scrolled to a given row after a reload.
 */
@ContentView(R.layout.activity_idea_detail)
public class IdeaDetailActivity extends BaseBibleActivity {

    /**
     * 传入的Idea数据信息
     */
    public IdeaAllDto ideaData;
    /**
     * ideaId
     */
    public long ideaId;
    /**
     * dinh vi den pos
     */
    public LinearLayoutManager layoutManager;

    /**
     * The comment list. The idea itself sits in a header view added to its adapter in
     * initHeaderView, and further pages arrive through its load-more callback, since
     * pull-to-refresh is turned off.
     */
    @ViewInject(R.id.idea_detail_list)
    public LRecyclerView ideaDetailList;
    @ViewInject(R.id.idea_comment)
    public TextView ideaCommentView;
    /**
     * Bottom bar that opens the comment dialog; initWidget hides it when no user ID is stored.
     */
    @ViewInject(R.id.comment_container)
    public LinearLayout commentContainer;

    /**
     * Intent extra keys: extraIdeaKey carries a serialized IdeaAllDto, extraIdeaIdKey carries only
     * the idea ID as a long.
     */
    public static String extraIdeaKey = "extraIdea";
    public static String extraIdeaIdKey = "extraIdeaId";
    /**
     * Chooses what the shared edit dialog's submit button does: true sends an edit of the idea
     * (editIdea2), false sends a report (reportIdea2). The edit and report menu entries set it
     * just before showing the dialog.
     */
    public boolean isEditIdea = false;
    /**
     * Audit value from the last successful edit; it starts at 1 and is replaced by
     * NumSetUtils.getAudit of the edited text. On leaving, 0 selects result code 2006 and any
     * other value RESULT_OK.
     */
    public int auditStatus = 1;
    // 输入框当前状态：0 评论，1 回复
    public int commentInputType;
    public JudgeUtils judgeUtils;
    public UserDto userDto;
    public Gson gson;
    /**
     * Discuss IDs from the latest loadIdeaComments batch. loadIdeaDetail drops page entries whose
     * ID is in this list, so those comments are not listed twice; pages from loadIdeaDetail are
     * not added to it.
     */
    public List<Long> loadedCommentIds;
    /**
     * Set only after a new comment is posted; the next successful loadIdeaDetail then scrolls to
     * the adapter's selected index and clears the flag.
     */
    public boolean isFirst2 = false;
    public String pageTag = toString();

    /**
     * Number of items already received through loadIdeaDetail. It grows by the size of each
     * returned page and is reset to 0 only after posting a comment.
     */
    public int pageOffset = 0;
    /**
     * Serves both as the request size and as the size of the last page received. Load-more treats
     * a value below 30 as the end of the list, so errors and empty data set it to 0 to stop
     * paging.
     */
    public int pageSize = 30;
    /**
     * Row opened in the reply screen by a tap or the all-replies button; onActivityResult updates
     * or removes this row.
     */
    public int curClickPosition = -1;
    /**
     * Row whose reply button was tapped; replyComment2 sends to and updates this row.
     */
    public int curSelectPosition = -1;
    public BibleReadDao bibleReadDao;

    /**
     * Opens the screen with only an idea ID under request code 1040, so the idea itself is then
     * fetched from the server.
     */
    public static void launchIdeaDetail(Activity activity, long ideaId) {
        Intent intent = new Intent(activity, IdeaDetailActivity.class);
        intent.putExtra(extraIdeaIdKey, ideaId);
        activity.startActivityForResult(intent, 1040);
    }

    /**
     * 监听视图的点击事件
     *
     * @param view
     */
    @Event(value = {R.id.activity_back, R.id.comment_container, R.id.idea_more, R.id.idea_comment})
    private void onClick(View view) {
        // The back button and the system back key (onBackPressed) set the same result, so the
        // caller gets the idea data either way.
        switch (view.getId()) {
            case R.id.activity_back:
                // Without ideaData no result is set here before finishing.
                if (ideaData != null) {
                    if (auditStatus == 0) {
                        Intent data = new Intent();
                        data.putExtra("BIBLE_VIPidea_all_data", ideaData);
                        setResult(2006, data);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("BIBLE_VIPidea_all_data", ideaData);
                        setResult(RESULT_OK, data);
                    }
                }
                finish();
                break;
            case R.id.idea_more:
                // pop is built in initMoreMenu, which runs from fillHeader, so it stays null until
                // the header has been filled with idea data.
                if (pop != null) {
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.comment_container:
                // Switching modes: the text is cleared only when coming from reply mode. An unsent
                // comment draft therefore survives closing and reopening the dialog, while a
                // half-written reply is discarded.
                if (isLoginAfter()) {
                    commentText.setHint(getString(R.string.write_comment));
                    commentDialog.show();
                    if (commentInputType == 1) {
                        commentText.setText("");
                        commentInputType = 0;
                    }
                    // Focus and the soft keyboard are requested 100 ms after show() rather than on
                    // the same line.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentText.setFocusable(true);
                            commentText.setFocusableInTouchMode(true);
                            commentText.requestFocus();
                            InputMethodUtils.show(IdeaDetailActivity.this, commentText);
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Must exist before initList, because initList starts loadIdeaComments, whose success
        // fills this list.
        loadedCommentIds = new ArrayList<>();
        judgeUtils = new JudgeUtils(this);
        // A full idea in the extras wins over the ID extra. With only the ID, ideaId stays as
        // passed, and it is -1 when neither extra is present.
        ideaData = (IdeaAllDto) getIntent().getSerializableExtra(extraIdeaKey);
        ideaId = getIntent().getLongExtra(extraIdeaIdKey, -1);
        if (ideaData != null) {
            ideaId = ideaData.getThinkId();
        }
        // Without a user ID there is no comment bar; the other write actions go through
        // isLoginAfter.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            commentContainer.setVisibility(View.GONE);
        }
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // initList also adds the header and starts the first network load. The comment and edit
        // dialogs, with commentText and editContent, are created afterwards by initCommentDialog
        // and initEditDialog.
        initList();
        try {
            // If the stored user info cannot be parsed, an empty UserDto is used instead, and
            // later reads of nickname, icon and gag flag go to that object.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        Drawable select = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first; the icon itself depends on the dark-mode preference.
        select.setBounds(0, 0, select.getMinimumWidth(), select.getMinimumHeight());
        ideaCommentView.setCompoundDrawables(select, null, null, null);
        initCommentDialog();
        initEditDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1041 is handled as the answer for the row at curClickPosition, which is set
        // just before IdeaReplyActivity.openComment.
        if (requestCode == 1041) {
            if (resultCode == 2020) {
                // Result 2020 removes that row from the list.
                ideaCommentAdapter.removeItem(curClickPosition);
                recyclerAdapter.notifyDataSetChanged();
            } else if (data != null) {
                //处理正常的赞和回复
                IdeaCommentDto allDiscussion = (IdeaCommentDto) data.getSerializableExtra("BIBLE_VIPidea_has_change_thing");
                // Any other result that carries data replaces the row with the returned comment,
                // which holds its updated likes and replies.
                ideaCommentAdapter.setItem(allDiscussion, curClickPosition);
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取章节名称
     *
     * @param chapterId
     * @return
     */
    public final String getChapterName(int chapterId) {
        // Chapter 0 is shown as the introduction; any other number is formatted into the
        // chapter_name string.
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * 评论想法
     */
    public final void discussIdea2(String content) {
        // Posts a top-level comment with the user's nickname and icon. The post button has already
        // dismissed the dialog by the time this answers.
        UserHttpHelper.getInstace(this).discussIdea(ideaId, PersonPre.getUserID(), content,
                PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, CommonResponse data) {
                        // Code 407 means the idea is gone, so the screen closes with 2020.
                        if (data.getCode() == 407) {
                            showTipsId(R.string.idea_has_been_delete);
                            setResult(2020);
                            finish();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        // On success (data 1) the list is rebuilt from the start: paging is reset,
                        // isFirst2 requests a scroll once the reload arrives, and the input is
                        // cleared for the next comment.
                        if (data.getData() == 1) {
                            pageOffset = 0;
                            pageSize = 30;
                            isFirst2 = true;
                            loadIdeaComments();
                            commentText.setText("");
                        }
                    }
                });
    }

    /**
     * 删除评论
     *
     * @param position
     */
    public final void deleteComment(int position) {
        // Deletes the comment at the given row, which the long-press handler supplies. Both a 407
        // answer (already deleted on the server) and success remove the row, but only success
        // lowers the idea's comment count and the header number.
        UserHttpHelper.getInstace(this).deleteDiscuss(ideaCommentAdapter.getItem2(position).getDiscussId()
                , PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, CommonResponse data) {
                        if (data.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            ideaCommentAdapter.removeItem(position);
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        showTipsText(getString(R.string.comment_already_delete));
                        ideaCommentAdapter.removeItem(position);
                        // Example: a count of 12 becomes 11, written into ideaData so it goes back
                        // to the caller on exit.
                        int num = ideaData.getCommentCount();
                        ideaData.setCommentCount(num - 1);
                        commentCountView.setText(String.valueOf(ideaData.getCommentCount()));
                        recyclerAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Called after the confirmation dialog.
     */
    public final void deleteIdea2() {
        UserHttpHelper.getInstace(this).deleteIdea(ideaId, PersonPre.getUserID(), PersonPre.getUserToken()
                , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        // On success (data 1) the screen closes with 2020 and carries no idea
                        // data.
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.delete_success));
                            setResult(2020);
                            finish();
                        }
                    }
                });
    }

    /**
     * 编辑Idea
     */
    public final void editIdea2() {
        // Muted users (gag 1) are stopped here before any request is sent.
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            return;
        }
        // The audit value is worked out from the edited text before sending. It is stored in
        // auditStatus only once the server accepts the edit, and then picks both the success
        // message and the result code used on exit.
        int audit = NumSetUtils.getAudit(editContent.getText().toString());
        UserHttpHelper.getInstace(this).editIdea(PersonPre.getUserID(), PersonPre.getUserToken()
                , ideaId, editContent.getText().toString(), audit
                , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        if (data.getData() == 1) {
                            auditStatus = audit;
                            if (auditStatus == 1) {
                                showTipsText(getString(R.string.idea_edit_success));
                            } else {
                                showTipsText(getString(R.string.idea_edit_success_in));
                            }
                            // The header text and ideaData are updated locally instead of
                            // reloading, so the caller gets the edited content and audit status
                            // back.
                            ideaContent.setText(editContent.getText());
                            ideaData.setAuditStatus(auditStatus);
                            ideaData.setContent(editContent.getText().toString());
                            editDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取Idea评论列表
     */
    public final void loadIdeaDetail() {
        // Fetches the idea detail together with one page of comments starting at pageOffset.
        // loadIdeaComments calls it first, and load-more calls it afterwards.
        UserHttpHelper.getInstace(this).ideaDetail(ideaId, pageOffset
                , pageSize, new BaseHttpCallBack<IdeaDetailResponse>(IdeaDetailResponse.class, this) {

                    @Override
                    public void onResultError(String error) {
                        super.onResultError(error);
                        // Setting pageSize to 0 makes the next load-more see fewer than 30 and
                        // mark the list as finished instead of retrying.
                        pageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        ideaDetailList.refreshComplete(0);
                    }

                    @Override
                    public void onResultFail(Object res, IdeaDetailResponse data) {
                        pageSize = 0;
                        recyclerAdapter.notifyDataSetChanged();
                        ideaDetailList.refreshComplete(0);
                        // Code 407: the idea was deleted, so leave with 2020.
                        if (data.getCode() == 407) {
                            showTipsId(R.string.idea_has_been_delete);
                            setResult(2020);
                            finish();
                        } else {
                            super.onResultFail(res, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, IdeaDetailResponse data) {
                        if (data.getData() != null) {
                            // Runs only when the screen was opened by ID. ideaData is built from
                            // the response and the header is filled once, while the counts below
                            // are copied on every page.
                            if (ideaData == null) {
                                ideaData = new IdeaAllDto();
                                ideaData.setUserId(data.getData().getUserId());
                                ideaData.setNickName(data.getData().getNickName());
                                ideaData.setAvatar(data.getData().getAvatar());
                                ideaData.setBibleId(data.getData().getBibleId());
                                ideaData.setBibleName(data.getData().getBibleName());
                                ideaData.setBookId(data.getData().getBookId());
                                ideaData.setChapterId(data.getData().getChapterId());
                                ideaData.setBookName(data.getData().getBookName());
                                ideaData.setThinkId(ideaId);
                                ideaData.setTime(data.getData().getTime());
                                ideaData.setContent(data.getData().getContent());
                                ideaData.setVerses(data.getData().getVerses());
                                fillHeader();
                            }
                            commentCountView.setText(String.valueOf(data.getData().getCommentCount()));
                            // curComNum and curLikeNum keep the newest counts for the share
                            // screen.
                            curComNum = data.getData().getCommentCount();
                            likeCountView.setText(NumSetUtils.changeLargeNum(data.getData().getPraiserCount()));
                            ideaData.setCommentCount(data.getData().getCommentCount());
                            ideaData.setPraiserCount(data.getData().getPraiserCount());
                            curLikeNum = data.getData().getPraiserCount();
                            //筛选去重数据
                            List<IdeaCommentDto> filterList = new ArrayList<>();
                            // Example: if the first batch had IDs 5 and 9 and this page returns 9,
                            // 8 and 7, only 8 and 7 are appended.
                            for (int i = 0; i < data.getData().getDiscusses().size(); i++) {
                                if (!loadedCommentIds.contains(data.getData()
                                        .getDiscusses().get(i).getDiscussId())) {
                                    filterList.add(data.getData().getDiscusses().get(i));
                                }
                            }
                            ideaCommentAdapter.addAllItems(filterList);
                            // pageSize takes the raw count, duplicates included, so pageOffset
                            // advances by what the server returned. Example: a first page of 30
                            // gives offset 30; a next page of 12 gives offset 42 and pageSize 12,
                            // after which load-more stops.
                            pageSize = data.getData().getDiscusses().size();
                            pageOffset += pageSize;
                            //滚动定位
                            if (isFirst2) {
                                // Runs 300 ms after being posted. The target is the index set in
                                // loadIdeaComments, which is the size of the first batch.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutManager.scrollToPositionWithOffset(ideaCommentAdapter.getSelectedIndex(), 0);
                                        isFirst2 = false;
                                    }
                                }, 300);
                            }
                        } else {
                            // No data is treated as the end of the list.
                            pageSize = 0;
                        }
                        // Runs in both branches so the footer stops showing the loading state.
                        recyclerAdapter.notifyDataSetChanged();
                        ideaDetailList.refreshComplete(0);
                    }
                });
    }

    public AlertDialog commentDialog;
    public EditText commentText;
    public TextView post;

    public final void initCommentDialog() {
        // The dialog sits at the bottom and spans the screen width. The same dialog serves
        // comments and replies, and commentText's hint marks which one is being written.
        commentDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = commentDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getScreenWidth();
        commentDialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(view);
        commentText = view.findViewById(R.id.write_comment);
        post = view.findViewById(R.id.post_comment);
        commentText.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark :
                R.color.text_gray_light));
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button is colored as active only while there is text.
                if (!TextUtils.isEmpty(s)) {
                    post.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ?
                            R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    post.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ?
                            R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the hint, not from commentInputType: the comment hint
                // sends discussIdea2, and any other hint sends a reply to curSelectPosition. Empty
                // text shows a tip and keeps the dialog open.
                if (commentText.getHint().toString().equals(getString(R.string.write_comment))) {
                    if (TextUtils.isEmpty(commentText.getText())) {
                        showTipsText(getString(R.string.comment_word_empty));
                        return;
                    }
                    discussIdea2(commentText.getText().toString());
                } else {
                    //回复
                    if (TextUtils.isEmpty(commentText.getText())) {
                        showTipsText(getString(R.string.reply_empty));
                        return;
                    }
                    replyComment2(commentText.getText().toString());
                }
                // Dismissed before the request answers. The text is cleared only on success, so
                // after a failure it is still there when the dialog is reopened in the same mode.
                commentDialog.dismiss();
            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden 100 ms after the dialog is dismissed.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaDetailActivity.this);
                    }
                }, 100);
            }
        });
        commentDialog.setView(view);
    }

    public AlertDialog editDialog;
    public TextView editTitle;
    public TextView editBibleText;
    public EditText editContent;
    public TextView editSubmit;

    public final void initEditDialog() {
        // Shared for editing and reporting the idea. The menu handlers set the title, hint, bible
        // text and isEditIdea before showing it.
        editDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        editDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = editDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getScreenWidth();
        editDialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_idea_edit, null);
        SkinManager.getInstance().injectSkin(view);
        editTitle = view.findViewById(R.id.edit_title);
        editBibleText = view.findViewById(R.id.bible_text);
        editContent = view.findViewById(R.id.edit_content);
        editContent.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark :
                R.color.text_gray_light));
        view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with text asks for confirmation first; confirming clears the text and
                // closes the dialog.
                if (TextUtils.isEmpty(editContent.getText())) {
                    editDialog.dismiss();
                } else {
                    DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.close_pop_warn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //清空editText
                                    editContent.setText("");
                                    editDialog.dismiss();
                                }
                            });
                }
            }
        });
        editSubmit = view.findViewById(R.id.submit_edit);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    editSubmit.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ?
                            R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    editSubmit.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ?
                            R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        editSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit text must pass judgeUtils.isIdeaWrite, and a false result blocks the
                // request; a report only needs non-empty text.
                if (isEditIdea) {
                    if (!judgeUtils.isIdeaWrite(editContent.getText().toString())) {
                        return;
                    }
                    editIdea2();
                } else {
                    if (TextUtils.isEmpty(editContent.getText())) {
                        showTipsText(getString(R.string.report_empty));
                    } else {
                        reportIdea2();
                    }
                }
            }
        });
        // Touches outside do not close it, so closing goes through the close button, which asks
        // before discarding text, or the back key.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaDetailActivity.this);
                    }
                }, 100);
            }
        });
        editDialog.setView(view);
    }

    public IdeaDetailAdapter ideaCommentAdapter;
    public LRecyclerViewAdapter recyclerAdapter;

    /**
     * 初始化listView
     */
    public final void initList() {
        // Wires the list: adapter, layout manager and header, then click, long-press and load-more
        // listeners, and finally the first load.
        ideaCommentAdapter = new IdeaDetailAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(ideaCommentAdapter);
        layoutManager = new LinearLayoutManager(this);
        ideaDetailList.setLayoutManager(layoutManager);
        initHeaderView();
        ideaDetailList.setFooterViewHint(getString(R.string.list_footer_loading), getString(R.string.list_footer_end)
                , getString(R.string.list_footer_network_error));
        ideaDetailList.setAdapter(recyclerAdapter);
        //设置各类监听
        ideaCommentAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int id, int position) {
                switch (id) {
                    // Reply needs login. The row is remembered in curSelectPosition, and switching
                    // from comment mode clears the text, mirroring what the comment bar does the
                    // other way.
                    case R.id.reply_comment:
                        if (!isLoginAfter()) {
                            return;
                        }
                        curSelectPosition = position;
                        commentText.setHint(getString(R.string.write_reply));
                        if (commentInputType == 0) {
                            commentText.setText("");
                            commentInputType = 1;
                        }
                        commentDialog.show();
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commentText.setFocusable(true);
                                commentText.setFocusableInTouchMode(true);
                                commentText.requestFocus();
                                InputMethodUtils.show(IdeaDetailActivity.this, commentText);
                            }
                        }, 100);
                        break;
                    // Same as a row tap: opens the reply screen for this comment and remembers the
                    // row for onActivityResult. It is skipped until ideaData exists because the
                    // idea author's ID is passed along.
                    case R.id.all_reply:
                        if (ideaData == null) {
                            return;
                        }
                        curClickPosition = position;
                        IdeaReplyActivity.openComment(IdeaDetailActivity.this, ideaCommentAdapter.getItem2(position), ideaData.getUserId());
                        break;
                    // Opens the commenter's profile and logs the page_community_profile event,
                    // with "from" set to "1" in the helper's bundle.
                    case R.id.comment_avatar:
                    case R.id.comment_name:
                        PersonPageActivity.launchPersonPage2(IdeaDetailActivity.this, ideaCommentAdapter.getItem2(position).getUserId());
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        Bundle mBundle = firebaseUtils.getBundle();
                        mBundle.putString("from", "1");
                        firebaseUtils.doLogEvent("page_community_profile");
                        break;
                    case R.id.comment_like_num:
                        if (!isLoginAfter()) {
                            return;
                        }
                        // The like state comes from the locally stored list of liked discuss IDs.
                        // True means already liked, so likeComment2 sends an unlike.
                        boolean isOpposite2 = PersonalPre.getCommentLikeList().contains(String.valueOf(ideaCommentAdapter.getItem2(position).getDiscussId()));
                        likeComment2(position, isOpposite2);
                        break;
                }
            }
        });
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ideaData == null) {
                    return;
                }
                curClickPosition = position;
                IdeaReplyActivity.openComment(IdeaDetailActivity.this, ideaCommentAdapter.getItem2(position), ideaData.getUserId());
            }
        });
        //仅能删除评论
        recyclerAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                if (ideaData == null) {
                    return;
                }
                // Deletion by long press is offered only to the idea's author or to the comment's
                // author, and only after confirmation.
                if (ideaData.getUserId().equals(PersonPre.getUserID()) || ideaCommentAdapter.getItem2(position)
                        .getUserId().equals(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.are_you_sure_delete_comment),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteComment(position);
                                }
                            });
                }
            }
        });
        ideaDetailList.setPullRefreshEnabled(false);
        ideaDetailList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: if the last page had 12 items, pageSize is 12, the footer turns
                // transparent and no more is loaded. The pageOffset > 0 check keeps load-more from
                // firing before the first detail page has arrived.
                if (pageSize < 30) {
                    ideaDetailList.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
                    ideaDetailList.setNoMore(true);
                } else {
                    if (pageOffset > 0) {
                        loadIdeaDetail();
                    }
                }
            }
        });
        //获取评论列表+想法详情
        loadIdeaComments();
    }

    public ImageView ideaAvatarView;
    public TextView userName;
    public TextView ideaTimeView;
    public TextView ideaContent;
    public TextView ideaBible;
    public TextView sourceText;
    public TextView commentCountView;
    public TextView likeCountView;

    public final void initHeaderView() {
        // The header holds the idea itself: author, time, text, bible reference and verses, plus
        // the comment and like counters.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_idea_deatail, null);
        SkinManager.getInstance().injectSkin(headerView);
        headerView.findViewById(R.id.user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入相应的个人页
                PersonPageActivity.launchPersonPage2(IdeaDetailActivity.this, ideaData.getUserId());
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                Bundle mBundle = firebaseUtils.getBundle();
                mBundle.putString("from", "1");
                firebaseUtils.doLogEvent("page_community_profile");
            }
        });
        ideaAvatarView = headerView.findViewById(R.id.idea_avatar);
        userName = headerView.findViewById(R.id.idea_nick);
        ideaTimeView = headerView.findViewById(R.id.idea_time);
        ideaContent = headerView.findViewById(R.id.idea_content);
        ideaBible = headerView.findViewById(R.id.idea_bible);
        sourceText = headerView.findViewById(R.id.bible_text);
        commentCountView = headerView.findViewById(R.id.comment_num);
        likeCountView = headerView.findViewById(R.id.like_num);
        // When only an ID was passed, the header stays empty here and fillHeader runs later from
        // loadIdeaDetail.
        if (ideaData != null) {
            fillHeader();
        }
        headerView.findViewById(R.id.center_line).setBackgroundResource(PersonPre.getDark() ?
                R.drawable.line_color_dark : R.drawable.line_color_light);
        Drawable comment = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        comment.setBounds(0, 0, comment.getMinimumWidth(), comment.getMinimumHeight());
        Drawable like = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
        like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
        likeCountView.setCompoundDrawables(like, null, null, null);
        // The like state is read from the locally stored list of liked idea IDs, and only for a
        // logged-in user.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            boolean isLike = PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaId));
            if (isLike) {
                likeCountView.setSelected(true);
            } else {
                likeCountView.setSelected(false);
            }
        }
        commentCountView.setCompoundDrawables(comment, null, null, null);
        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginAfter()) {
                    //喜欢/取消喜欢
                    boolean isOpposite = PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaId));
                    praiseIdea3(isOpposite);
                }
            }
        });
        // Tapping the comment counter opens the comment dialog the same way as the bottom bar.
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginAfter()) {
                    commentText.setHint(getString(R.string.write_comment));
                    if (commentInputType == 1) {
                        commentText.setText("");
                        commentInputType = 0;
                    }
                    commentDialog.show();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentText.setFocusable(true);
                            commentText.setFocusableInTouchMode(true);
                            commentText.requestFocus();
                            InputMethodUtils.show(IdeaDetailActivity.this, commentText);
                        }
                    }, 100);
                }
            }
        });
        // Added to the wrapper adapter, so it scrolls together with the comments.
        recyclerAdapter.addHeaderView(headerView);
    }

    /**
     * Latest like and comment counts, kept for the share screen; fillHeader, loadIdeaDetail and
     * praiseIdea3 update them.
     */
    public int curLikeNum;
    public int curComNum;

    /**
     * 获取Idea评论列表
     */
    public final void loadIdeaComments() {
        // On success it replaces the whole list, rebuilds loadedCommentIds from the batch, sets
        // the selected index and then calls loadIdeaDetail. When the data is null, the detail load
        // is not started.
        UserHttpHelper.getInstace(this).wonderIdea(ideaId
                , new BaseHttpCallBack<IdeaWonderResponse>(IdeaWonderResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, IdeaWonderResponse data) {
                        if (data.getCode() == 407) {
                            showTipsId(R.string.idea_has_been_delete);
                            setResult(2020);
                            finish();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, IdeaWonderResponse data) {
                        if (data.getData() != null) {
                            ideaCommentAdapter.replaceData(data.getData());
                            loadedCommentIds.clear();
                            for (IdeaCommentDto ideaComment : data.getData()) {
                                loadedCommentIds.add(ideaComment.getDiscussId());
                            }
                            // Example: a batch of 4 comments sets the selected index to 4, which
                            // the scroll after posting a comment uses.
                            ideaCommentAdapter.setSelectedIndex(data.getData().size());
                            loadIdeaDetail();
                        }
                    }
                });
    }

    public final void fillHeader() {
        // Fills the header from ideaData and rebuilds the more-menu, whose entries depend on who
        // wrote the idea.
        ideaContent.setText(ideaData.getContent());
        userName.setText(ideaData.getNickName());
        ideaTimeView.setText(DateStampUtils.getDiffTime(ideaData.getTime()));
        String head2 = ideaData.getAvatar();
        // With no avatar URL, a fallback icon is derived from the user ID by
        // NumSetUtils.getUserIcon.
        if (TextUtils.isEmpty(head2)) {
            head2 = NumSetUtils.getUserIcon(ideaData.getUserId());
        }
        GlideHelper.showCircleUserAvatar(head2, ideaAvatarView);
        // The book name and chapter label, set at 14 dip in the main text color and appended to
        // ideaBible.
        SpannableString bibleName = new SpannableString(String.format("%s %s", ideaData.getBookName(), getChapterName(ideaData.getChapterId())));
        bibleName.setSpan(new AbsoluteSizeSpan(14, true), 0, bibleName.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ?
                R.color.main_text_dark : R.color.main_text_light)), 0, bibleName.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ideaBible.append(bibleName);
        // Verse text is added only when the bible is present in the local database and the idea
        // lists verses. A second newline sized at 5 dip gives a small gap before the verses.
        if (bibleReadDao.hasBible(ideaData.getBibleId()) && ideaData.getVerses() != null && !ideaData.getVerses().isEmpty()) {
            ideaBible.append("\n");
            SpannableString enter = new SpannableString("\n");
            enter.setSpan(new AbsoluteSizeSpan(5, true), 0, enter.length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ideaBible.append(enter);
            //格式为 1.内容 2.内容
            Integer verse;
            // Each verse is written as its number, a dot and its text read from the database under
            // the key verse_<bookId>_<chapterId>_<verse>; for example book 43, chapter 3, verse 16
            // reads "verse_43_3_16".
            for (int i = 0; i < ideaData.getVerses().size(); i++) {
                verse = ideaData.getVerses().get(i);
                ideaBible.append(String.valueOf(verse) + ".");
                String text = bibleReadDao.getVerseContent(ideaData.getBibleId(), "verse_" + ideaData.getBookId()
                        + "_" + ideaData.getChapterId() + "_" + verse);
                ideaBible.append(text);
            }
        }
        sourceText.setText(String.format("来源：《%s》 圣经", ideaData.getBibleName()));
        commentCountView.setText(String.valueOf(ideaData.getCommentCount()));
        curComNum = ideaData.getCommentCount();
        likeCountView.setText(NumSetUtils.changeLargeNum(ideaData.getPraiserCount()));
        curLikeNum = ideaData.getPraiserCount();
        // The menu is rebuilt every time the header is filled.
        initMoreMenu();
    }

    /**
     * 点赞Idea
     *
     * @param isLike
     */
    public final void praiseIdea3(boolean isLike) {
        // isLike true means the idea is already liked, so 0 (unlike) is sent; otherwise 1 is sent.
        UserHttpHelper.getInstace(this).praiseIdea(ideaId, isLike ? 0 : 1
                , PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon()
                , PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, CommonResponse data) {
                        if (data.getCode() == 407) {
                            showTipsId(R.string.idea_has_been_delete);
                            setResult(2020);
                            finish();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        // The returned number is the new like count; it is stored in ideaData when
                        // present, and the header always shows it.
                        if (ideaData != null) {
                            ideaData.setPraiserCount(data.getData());
                        }
                        likeCountView.setText(NumSetUtils.changeLargeNum(data.getData()));
                        // The locally stored liked-ID list and the selected state follow the
                        // toggle.
                        if (isLike) {
                            PersonalPre.removeIdeaLike(String.valueOf(ideaId));
                            likeCountView.setSelected(false);
                        } else {
                            PersonalPre.addIdeaLike(String.valueOf(ideaId));
                            likeCountView.setSelected(true);
                        }
                        curLikeNum = data.getData();
                    }
                });
    }

    /**
     * 更多操作菜单
     */
    public PopupWindows pop;

    public final void initMoreMenu() {
        // Builds the more-operations popup that the idea_more button shows at the bottom.
        pop = new PopupWindows(this);
        View view = pop.initPopupWindow(R.layout.pop_idea_more_operation);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.share_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入分享
                IdeaDetailDto ideaDetailDto = new IdeaDetailDto();
                ideaDetailDto.setCommentCount(curComNum);
                ideaDetailDto.setPraiserCount(curLikeNum);
                // Sharing passes at most the first 15 comments, copied out of the adapter's list.
                if (ideaCommentAdapter.getData2().size() > 15) {
                    ideaDetailDto.setDiscusses(new ArrayList<>(ideaCommentAdapter.getData2().subList(0, 15)));
                } else {
                    ideaDetailDto.setDiscusses(ideaCommentAdapter.getData2());
                }
                IdeaShareActivity.launch(IdeaDetailActivity.this, ideaDetailDto, ideaData);
            }
        });
        // The author sees delete and edit but not report, and others see report only. Without a
        // user ID, delete and edit are hidden in either case.
        if (ideaData.getUserId().equals(PersonPre.getUserID())) {
            view.findViewById(R.id.report_idea).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.delete_idea).setVisibility(View.GONE);
            view.findViewById(R.id.edit_idea).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            view.findViewById(R.id.delete_idea).setVisibility(View.GONE);
            view.findViewById(R.id.edit_idea).setVisibility(View.GONE);
        }
        view.findViewById(R.id.report_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report mode: empty text, report title and hint, and no bible text.
                pop.dismiss();
                isEditIdea = false;
                editContent.setText("");
                editTitle.setText(getString(R.string.report));
                editContent.setHint(getString(R.string.please_input_report));
                editBibleText.setVisibility(View.GONE);
                editDialog.show();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editContent.setFocusable(true);
                        editContent.setFocusableInTouchMode(true);
                        editContent.requestFocus();
                        InputMethodUtils.show(IdeaDetailActivity.this, editContent);
                    }
                }, 100);
            }
        });
        view.findViewById(R.id.delete_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleting the idea.
                DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.are_you_sure_delete_idea),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pop.dismiss();
                                deleteIdea2();
                            }
                        });
            }
        });
        view.findViewById(R.id.edit_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Edit mode: the dialog is prefilled with the current content and a copy of the
                // header's bible text.
                isEditIdea = true;
                editTitle.setText(getString(R.string.edit_idea));
                editContent.setHint(getString(R.string.write_idea));
                //传入想法内容
                editContent.setText(ideaData.getContent());
                editBibleText.setText(ideaBible.getText());
                editBibleText.setVisibility(View.VISIBLE);
                editDialog.show();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editContent.setFocusable(true);
                        editContent.setFocusableInTouchMode(true);
                        editContent.requestFocus();
                        InputMethodUtils.show(IdeaDetailActivity.this, editContent);
                    }
                }, 100);
            }
        });
    }

    /**
     * 回复评论
     */
    public final void replyComment2(String content) {
        // Replies to the comment at curSelectPosition, which is set when its reply button was
        // tapped.
        UserHttpHelper.getInstace(this).replyComment(ideaCommentAdapter.getItem2(curSelectPosition).getDiscussId()
                , userDto.getNickName(), userDto.getIcon(), content, PersonPre.getUserID(), PersonPre.getUserToken()
                , -1L, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, CommonResponse data) {
                        if (data.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            // 407 means the comment is gone, so its row is removed.
                            ideaCommentAdapter.removeItem(curSelectPosition);
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.reply_success));
                            IdeaCommentDto ideaCommentDto = ideaCommentAdapter.getItem2(curSelectPosition);
                            List<IdeaReplyDto> replyList = new ArrayList<>();
                            // Local preview: the row keeps at most three replies, newest first.
                            // Example: replies [a, b, c] become [new, a, b], and the reply count
                            // goes up by one.
                            if (ideaCommentDto.getReplyContent() != null && !ideaCommentDto.getReplyContent().isEmpty()) {
                                replyList.addAll(ideaCommentDto.getReplyContent());
                            }
                            if (replyList.size() == 3) {
                                replyList.remove(2);
                            }
                            IdeaReplyDto replyTemp = new IdeaReplyDto();
                            replyTemp.setNickName(userDto.getNickName());
                            replyTemp.setAvatar(userDto.getIcon());
                            replyTemp.setContent(content);
                            replyTemp.setUserId(PersonPre.getUserID());
                            replyList.add(0, replyTemp);
                            ideaCommentDto.setReplyContent(replyList);
                            ideaCommentDto.setReplyCount(ideaCommentDto.getReplyCount() + 1);
                            ideaCommentAdapter.setItem(ideaCommentDto, curSelectPosition);
                            commentText.setText("");
                        }
                    }
                });
    }

    /**
     * 点赞评论
     */
    public final void likeComment2(int position, boolean isLike) {
        // Same toggle as praiseIdea3, but for one comment at the given row.
        UserHttpHelper.getInstace(this).likeComment(ideaCommentAdapter.getItem2(position).getDiscussId(),
                isLike ? 0 : 1, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon()
                , PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultFail(Object response, CommonResponse data) {
                        if (data.getCode() == 407) {
                            showTipsText(getString(R.string.comment_already_delete));
                            ideaCommentAdapter.removeItem(position);
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            super.onResultFail(response, data);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        // The locally stored liked-comment IDs follow the toggle, so the next tap
                        // sends the opposite request.
                        if (isLike) {
                            PersonalPre.removeCommentLike(String.valueOf(ideaCommentAdapter.getItem2(position).getDiscussId()));
                        } else {
                            PersonalPre.addCommentLike(String.valueOf(ideaCommentAdapter.getItem2(position).getDiscussId()));
                        }
                        IdeaCommentDto likeTemp = ideaCommentAdapter.getItem2(position);
                        // The returned number becomes the comment's like count.
                        likeTemp.setPraiserCount(data.getData());
                        ideaCommentAdapter.setItem(likeTemp, position);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 举报想法
     */
    public final void reportIdea2() {
        // A logged-out user reports under the device UUID instead of a user ID.
        UserHttpHelper.getInstace(this).reportIdea(ideaId, editContent.getText().toString()
                , !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString()
                , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object response, CommonResponse data) {
                        // On success (data 1) the text is cleared and the dialog closed.
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.report_success));
                            editContent.setText("");
                            editDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the back button in onClick before the default back handling.
        if (ideaData != null) {
            if (auditStatus == 0) {
                Intent data = new Intent();
                data.putExtra("BIBLE_VIPidea_all_data", ideaData);
                setResult(2006, data);
            } else {
                Intent data = new Intent();
                data.putExtra("BIBLE_VIPidea_all_data", ideaData);
                setResult(RESULT_OK, data);
            }
        }
        super.onBackPressed();
    }

}
