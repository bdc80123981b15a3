/*
 * Shows one check-in idea as a header row above its comments in a popup, and lets the user like
 * the idea, start a reply or ask for a deletion. The constructor inflates the layout, picks light
 * or dark drawables and builds a recycler adapter whose position 0 is always an empty placeholder
 * bound to the idea header, then fills it with the given comments. Replies, deletions and new like
 * counts go outward through ReplyClickListener; the popup itself only sends the like request and
 * the comment reload request. Tools.isLike is shared state that gates like taps: it is cleared
 * when a request starts and set again when it finishes, on success and on dismiss.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BibleStudyGroupIdeasCommentDialog extends PopupWindows {

    public BaseBibleActivity activity;
    public BibleStudyGroupCheckinIdeasDto checkinIdea;
    public List<BibleStudyGroupIdeasCommentDto> comments;
    /**
     * Copied from checkinIdea.getCid() in the constructor; both the like request and the comment
     * reload use it as the idea key.
     */
    public long ideaId;
    /**
     * Read once at construction; canManageComments reads PersonPre again instead of using this
     * snapshot.
     */
    public int groupLeaders;
    public CommonRecyclerAdapter<BibleStudyGroupIdeasCommentDto> commentAdapter;
    /**
     * likeDrawable depends on dark mode, while likedDrawable is the same in both modes; bindHeader
     * and requestToggleLike swap between the two.
     */
    public Drawable likeDrawable, likedDrawable;
    public ReplyClickListener replyListener;
    public RecyclerView commentRecycler;
    /**
     * Fetches the full comment list for ideaId and replaces the adapter contents. cleanData runs
     * first because the overridden addData always prepends a header placeholder, so a reply of n
     * comments yields exactly n+1 rows.
     */
    public View.OnClickListener loadCommentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserHttpHelper.getInstace(activity).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), ideaId, new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, activity) {

                @Override
                public void onStarted() {
                    // The flag is set before super.onStarted runs, so the base callback sees it
                    // already switched off when it starts.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, BibleStudyGroupIdeasCommentResponse response) {
                    commentAdapter.cleanData();
                    commentAdapter.addData(response.getData());
                    // The scroll is posted 100 ms later so the adapter has applied the new rows
                    // first. With 5 comments the target is position 5, which is the last row: the
                    // header is at 0 and the comments fill 1 to 5.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentRecycler.smoothScrollToPosition(response.getData().size());
                        }
                    }, 100);
                }
            });
        }
    };

    /**
     * 是否允许回复
     */
    public boolean replyEnabled = true;
    public LinearLayout replyContainer;

    /**
     * checkinIdea and comments must be non-null, since getCid() and size() are called on them
     * directly. The layout is inflated before any findViewById, and the adapter is attached before
     * addData fills it.
     */
    public BibleStudyGroupIdeasCommentDialog(BaseBibleActivity activity, BibleStudyGroupCheckinIdeasDto checkinIdea, List<BibleStudyGroupIdeasCommentDto> comments) {
        super(activity);
        this.activity = activity;
        this.ideaId = checkinIdea.getCid();
        this.checkinIdea = checkinIdea;
        this.comments = comments;
        groupLeaders = PersonPre.getGroupLeaders();
        View layout = initPopupWindow(R.layout.dialog_ideas_comment);
        SkinManager.getInstance().injectSkin(layout);
        boolean dark = PersonPre.getDark();
        //赞的图标
        likedDrawable = ContextCompat.getDrawable(activity, R.drawable.idea_like_select_light);
        // Only the plain like icon follows dark mode; the liked icon stays the same in both.
        int likeResId = dark ? R.drawable.idea_like_dark : R.drawable.idea_like_light;
        likeDrawable = ContextCompat.getDrawable(activity, likeResId);

        // Tapping the layout_main view closes the popup.
        layout.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //背景
        LinearLayout body = layout.findViewById(R.id.layout_body);
        int bgRes = dark ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light;
        body.setBackgroundResource(bgRes);
        Tools.initLineColor(activity, layout.findViewById(R.id.line1));
        TextView tvTitle = layout.findViewById(R.id.tv_comment);
        Tools.initTitleColor(activity, tvTitle);
        // Set once from the list passed in; the reload listener does not touch this title.
        tvTitle.setText("评论(" + comments.size() + ")");
        layout.findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);

        commentRecycler = layout.findViewById(R.id.recycler_comment);
        commentAdapter = new CommonRecyclerAdapter<BibleStudyGroupIdeasCommentDto>(activity, R.layout.item_comment_dialog) {

            @Override
            public void addData(List<BibleStudyGroupIdeasCommentDto> data) {
                List<BibleStudyGroupIdeasCommentDto> dto = new ArrayList<>();
                dto.add(new BibleStudyGroupIdeasCommentDto());
                dto.addAll(data);
                super.addData(dto);
            }

            @Override
            public int getItemViewType(int position) {

                // View type 1 is reserved for position 0 so the header gets its own layout; every
                // other row uses the base adapter's type.
                if (position == 0) {
                    return 1;
                }
                return super.getItemViewType(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 1) {
                    // The header layout is inflated here, but binding still goes through convert,
                    // which sends position 0 to bindHeader.
                    View view = mInflater.inflate(R.layout.item_comment_dialog_heard, parent, false);
                    return new ViewHolder(view);
                }
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void convert(ViewHolder holder, BibleStudyGroupIdeasCommentDto dto, int pos) {
                // The placeholder dto at position 0 holds no data; the header is bound from
                // checkinIdea instead.
                if (pos == 0) {
                    bindHeader(holder);
                    return;
                }
                ImageView icon = holder.getView(R.id.person_avatar);
                GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(dto.getFuid()), icon);
                TextView tvUserName = holder.getView(R.id.tv_user_name);
                TextView tvLeader = holder.getView(R.id.tv_leader);
                TextView tvDelete = holder.getView(R.id.tv_delete);
                TextView tvCommentBody = holder.getView(R.id.tv_comment_body);
                TextView tvPersonMessage = holder.getView(R.id.tv_user_message);
                TextView tvReply = holder.getView(R.id.tv_reply);

                // Hides the per-comment reply link when replies are disabled.
                if (!replyEnabled) {
                    tvReply.setVisibility(View.GONE);
                }
                Tools.initSubColor(mContext, tvReply);
                Tools.initSubColor(mContext, tvUserName);
                Tools.initTitleColor(mContext, tvCommentBody);

                bindLeaderTitle(tvLeader, dto.getFuid());
                tvUserName.setText(dto.getFuname());
                // With no replied-to name the content is shown as it is. Otherwise it is prefixed
                // with "@" and that name.
                if (TextUtils.isEmpty(dto.getRuname())) {
                    tvCommentBody.setText(dto.getContent());
                } else {
                    tvCommentBody.setText("@" + dto.getRuname() + dto.getContent());
                    String stringBody = "@" + dto.getRuname() + dto.getContent();
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(stringBody);
                    //高亮被回复人的名字（含@）
                    spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.name_yellow)),
                            0, 1 + dto.getRuname().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCommentBody.setText(spanBuilder);
                }
                //默认不能删除
                tvDelete.setVisibility(View.GONE);
                if (checkinIdea.getUserId().equals(PersonPre.getUserID()) ||
                        dto.getFuid().equals(PersonPre.getUserID()) || canManageComments()) {
                    tvDelete.setVisibility(View.VISIBLE);
                }
                // The time shown is relative to the comment's rtime.
                tvPersonMessage.setText(DateStampUtils.getDiffTime(dto.getRtime()));
                // The tapped comment's dto goes to the host so the reply targets that comment.
                tvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyClicked(dto);
                        }
                    }
                });
                // Passes flag 1 when the viewer can manage comments and 0 otherwise; what to
                // delete is left to the host's onDeleteClicked.
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean authorFlag = checkinIdea.getUserId().equals(PersonPre.getUserID());
                        boolean commentFlag = dto.getFuid().equals(PersonPre.getUserID());
                        boolean managerFlag = canManageComments();
                        int flag = managerFlag ? 1 : 0;
                        if (replyListener != null) {
                            replyListener.onDeleteClicked(dto, flag);
                        }
                    }
                });
            }
        };
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.setLayoutManager(new LinearLayoutManager(activity));
        commentAdapter.addData(comments);

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first or nothing would show.
        TextView wrReply = layout.findViewById(R.id.write_reply);
        int resId = PersonPre.getDark() ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light;
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        wrReply.setCompoundDrawables(drawable, null, null, null);
        replyContainer = layout.findViewById(R.id.reply_container);
        int replyResId = PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light;
        replyContainer.setBackground(ContextCompat.getDrawable(activity, replyResId));
        // The bottom reply bar passes a null comment, the same as the header's reply link.
        replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClicked(null);
                }
            }
        });
        // Reopens the shared like gate when the popup closes, so a request still pending does not
        // leave likes blocked later.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.isLike = true;
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Lets the host attach the comment reload action to its own views.
     */
    public View.OnClickListener getLoadCommentsListener() {
        return loadCommentsListener;
    }

    /**
     * Binds checkinIdea into the header row; convert calls it for position 0 only.
     */
    public final void bindHeader(ViewHolder holder) {
        ImageView icon = holder.getView(R.id.person_avatar);
        //名字、领袖、删除、原文、头像、留言、回复、赞、删除
        TextView tvUserName = holder.getView(R.id.tv_user_name);
        TextView tvLeader = holder.getView(R.id.tv_leader);
        TextView tvDelete = holder.getView(R.id.tv_delete);
        TextView tvCommentBody = holder.getView(R.id.tv_comment_body);
        TextView tvPersonMessage = holder.getView(R.id.tv_user_message);
        TextView tvClickOff = holder.getView(R.id.tv_click_off);
        TextView tvReply = holder.getView(R.id.tv_reply);
        Tools.initSubColor(activity, tvReply);
        Tools.initSubColor(activity, tvUserName);
        Tools.initTitleColor(activity, tvCommentBody);

        TextView tvLike = holder.getView(R.id.tv_like);
        // With replies off, the like and reply controls of the header are hidden.
        if (!replyEnabled) {
            tvLike.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
        }
        // The liked state comes from a local flag stored per idea id, not from the server.
        if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(checkinIdea.getCid())) {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, likedDrawable, null, null);
            tvLike.setTextColor(ContextCompat.getColor(activity, R.color.bible_color_red));
        } else {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, likeDrawable, null, null);
            tvLike.setTextColor(ContextCompat.getColor(activity, R.color.text_not_light));
        }

        tvLike.setText(checkinIdea.getLikes());
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!replyEnabled) {
                    return;
                }
                // Tools.isLike is a shared gate. requestToggleLike clears it, and it is reset when
                // the request ends and on dismiss, so a second tap is ignored while a like request
                // is in flight.
                if (Tools.isLike()) {
                    // The icon, colour and stored flag are switched once the server answers.
                    // Type "1" withdraws a like and "0" adds one, and only the count comes back
                    // from the response.
                    if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(ideaId)) {
                        //调用取消赞接口
                        requestToggleLike(tvLike, ideaId, "1");
                    } else {
                        //调用赞接口
                        requestToggleLike(tvLike, ideaId, "0");
                    }
                }
            }
        });
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClicked(null);
                }
            }
        });
        // The header's delete closes the popup first, then passes a null comment with flag 2 for a
        // manager and 0 otherwise.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                boolean commentFlag = checkinIdea.getUserId().equals(PersonPre.getUserID());
                boolean managerFlag = canManageComments();
                int flag = managerFlag ? 2 : 0;
                if (replyListener != null) {
                    replyListener.onDeleteClicked(null, flag);
                }
            }
        });
        GlideHelper.showCircleUserAvatar(activity, NumSetUtils.getUserIcon(checkinIdea.getUserId()), icon);
        tvUserName.setText(checkinIdea.getNickname());
        bindLeaderTitle(tvLeader, checkinIdea.getUserId());
        // The meta line joins the relative post time with the idea's consecutive check-in count.
        tvPersonMessage.setText(DateStampUtils.getDiffTime(checkinIdea.getRtime()) + "\t 连续打卡第" + checkinIdea.getCcount() + "天");
        //默认不能删除
        tvDelete.setVisibility(View.GONE);
        // On the header, delete shows only for the idea's author or a viewer who can manage
        // comments.
        if (checkinIdea.getUserId().equals(PersonPre.getUserID()) || canManageComments()) {
            tvDelete.setVisibility(View.VISIBLE);
        }


        // Collapsing rule: a body over 66 characters is cut to its first 64 characters plus the
        // open_up tag, and the tag alone is made clickable. A 100-character body shows characters
        // 0 to 63, then the tag.
        String body = checkinIdea.getBody();
        String[] split = body.split("\n");

        tvClickOff.setVisibility(View.GONE);
        String shasTag = activity.getString(R.string.open_up);
        int shasLen = shasTag.length();
        if (body.length() > 66) {
            body = body.substring(0, 64) + shasTag;
            SpannableStringBuilder builder = new SpannableStringBuilder(body);
            builder.setSpan(new TextClick(tvCommentBody, checkinIdea.getBody()), 64, 64 + shasLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCommentBody.setMovementMethod(LinkMovementMethod.getInstance());
            tvCommentBody.setText(builder);
        } else {
            // A body of 66 characters or less but more than 3 lines keeps two lines plus part of
            // the third. For a 10-character third line and a 4-character tag, 6 characters stay
            // and the tag replaces the rest.
            if (split.length > 3) {
                if (!TextUtils.isEmpty(split[2]) && split[2].length() >= 2) {
                    // Math.max keeps the cut point from going negative when the tag is longer than
                    // the third line.
                    int length = Math.max(0, split[2].length() - shasLen);
                    body = split[0] + "\n" + split[1] + "\n" + split[2].substring(0, length) + shasTag;
                    SpannableStringBuilder builder = new SpannableStringBuilder(body);
                    builder.setSpan(new TextClick(tvCommentBody, checkinIdea.getBody()), body.length() - shasLen, body.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCommentBody.setMovementMethod(LinkMovementMethod.getInstance());
                    tvCommentBody.setText(builder);
                } else {
                    // An empty or one-character third line is dropped, and the tag goes right
                    // after the second line.
                    body = split[0] + "\n" + split[1] + "\n" + shasTag;
                    SpannableStringBuilder builder = new SpannableStringBuilder(body);
                    builder.setSpan(new TextClick(tvCommentBody, checkinIdea.getBody()), body.length() - shasLen, body.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCommentBody.setMovementMethod(LinkMovementMethod.getInstance());
                    tvCommentBody.setText(builder);
                }
            } else {
                // A short body is shown whole with no span and no link movement method, so it
                // cannot be expanded.
                tvCommentBody.setText(checkinIdea.getBody());
            }
        }
    }

    /**
     * Toggles the header text between collapsed and expanded. body always holds the full idea
     * text, and each toggle attaches a new TextClick built from it.
     */
    public class TextClick extends ClickableSpan {
        public TextView textView;
        public String body;

        public TextClick(TextView textView, String body) {
            this.textView = textView;
            this.body = body;
        }

        @Override
        public void onClick(View widget) {
            // The state is judged from the text itself: if it ends with the open_up tag it is
            // collapsed and gets expanded.
            String text = textView.getText().toString();
            String shasTag = activity.getString(R.string.open_up);
            int shasLen = shasTag.length();
            if (text.endsWith(shasTag)) {
                shasTag = activity.getString(R.string.show_less);
                // Expanded form: the whole body followed by the show_less tag.
                String body = this.body + shasTag;
                SpannableStringBuilder builder = new SpannableStringBuilder(body);
                builder.setSpan(new TextClick(textView, this.body), body.length() - shasLen, body.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(builder);
            } else {
                // Collapsing again repeats the rules of bindHeader: over 66 characters cut at 64,
                // or more than 3 lines trimmed to two lines and part of the third.
                String[] split = this.body.split("\n");
                if (this.body.length() > 66) {
                    String body = this.body.substring(0, 64) + shasTag;
                    SpannableStringBuilder builder = new SpannableStringBuilder(body);
                    builder.setSpan(new TextClick(textView, this.body), 64, 64 + shasLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(builder);
                } else {
                    if (split.length > 3) {
                        if (!TextUtils.isEmpty(split[2]) && split[2].length() >= 2) {
                            int length = Math.max(0, split[2].length() - shasLen);
                            String body1 = split[0] + "\n" + split[1] + "\n" + split[2].substring(0, length) + shasTag;
                            SpannableStringBuilder builder = new SpannableStringBuilder(body1);
                            builder.setSpan(new TextClick(textView, this.body), body1.length() - shasLen, body1.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            textView.setText(builder);
                        } else {
                            String body1 = split[0] + "\n" + split[1] + "\n" + shasTag;
                            SpannableStringBuilder builder = new SpannableStringBuilder(body1);
                            builder.setSpan(new TextClick(textView, this.body), body1.length() - shasLen, body1.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            textView.setText(builder);
                        }
                    }
                }
            }
        }

        /**
         * The link is drawn in a fixed colour with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5F7CB6"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Looks the user up in the static leaders list of BibleStudyGroupDesActivity. On a match the
     * label is shown, with text for roles 1 and 2, and the loop stops. Each non-matching entry
     * hides it, so an absent uid ends hidden. A null or empty list leaves the label as it was.
     */
    public final void bindLeaderTitle(TextView tvLeader, String uid) {
        List<LeadersDto> leaders = BibleStudyGroupDesActivity.leaders;
        if (leaders != null && !leaders.isEmpty()) {
            for (LeadersDto ld : leaders) {
                if (ld.getUserId().equals(uid)) {
                    tvLeader.setVisibility(View.VISIBLE);
                    if (ld.getRoles() == 1) {
                        tvLeader.setText("副组长");
                    }
                    if (ld.getRoles() == 2) {
                        tvLeader.setText("组长");
                    }
                    return;
                } else {
                    tvLeader.setVisibility(View.GONE);
                }
            }
        }
    }

    //是否可以删除评论
    public final boolean canManageComments() {
        // True only when the stored group-leader value is non-zero and replies are enabled.
        if (PersonPre.getGroupLeaders() == 0) {
            return false;
        }
        return replyEnabled;
    }

    /**
     * The host implements this to carry out replies and deletions and to learn new like counts.
     */
    public interface ReplyClickListener {
        void onReplyClicked(BibleStudyGroupIdeasCommentDto comment);

        void onDeleteClicked(BibleStudyGroupIdeasCommentDto comment, int flag);

        void onLikesUpdated(String newValue);
    }


    //赞
    public final void requestToggleLike(final TextView textView, long cid, String type) {
        // Likes are blocked until this request ends.
        Tools.isLike = false;
        // Asks the server to add a like (type "0") or withdraw one (type "1") for the idea cid.
        // The view changes only when the request succeeds.
        UserHttpHelper.getInstace(activity).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, type, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, activity) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();

            }

            @Override
            public void onResultSuccess(Object tag, CommonStringResponse response) {
                // The server's string replaces the count text directly.
                textView.setText(response.getData());
                // A successful "0" means the idea is now liked. The icon, colour and stored flag
                // are switched to match.
                boolean liked = "0".equals(type);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, liked ? likedDrawable : likeDrawable, null, null);
                textView.setTextColor(ContextCompat.getColor(activity, liked ? R.color.bible_color_red : R.color.text_not_light));
                PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid, liked);
                Tools.isLike = true;
                // Passes the new count to the host so it can update its own copy of the idea.
                replyListener.onLikesUpdated(response.getData());
            }

            @Override
            public void onFinished() {
                // A failed request leaves the like as it was and takes taps again.
                Tools.isLike = true;
            }
        });
    }

    //设置是否可回复
    public void setReplyEnabled(boolean replyEnabled) {
        // Disabling hides the bottom reply bar. Enabling again does not show it back; it only sets
        // the field that bind-time checks and canManageComments read.
        if (!replyEnabled) {
            replyContainer.setVisibility(View.GONE);
        }
        this.replyEnabled = replyEnabled;
    }

    /**
     * The listener is only read when taps happen, so it can be set after construction.
     */
    public void setReplyClickListener(ReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

}
