/*
 * Binds each check-in idea into a list row showing avatar, name, relative time with the continuous
 * check-in day count, an optional title, a collapsible body, the comment count, the like count and
 * the location. Every user action goes out through the DesIdeasClickListener given to the
 * constructor. The host supplies the list data, admin checks, dialogs and network calls. A like
 * toggles the row's icon, colour and count at once, stores a per-id flag in PersonalPre, and then
 * calls updateLike. Long bodies are cut to a collapsed form, and TextClick switches between the
 * collapsed and full text in place.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.LocationDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Relies on the data list and context field inherited from BaseAdapter; the constructor sets
 * context so binding and TextClick can read string and colour resources.
 */
public class DesIdeasAdapter extends BaseAdapter<BibleStudyGroupCheckinIdeasDto> {
    public LayoutInflater inflater;
    public BaseBibleActivity activity;
    public Drawable likedDrawable;  // 點讚後的 Drawable
    /**
     * Picked once in the constructor from the dark-mode setting, so a theme switch only takes
     * effect in a newly built adapter.
     */
    public Drawable unlikedDrawable;
    /**
     * When true, every row hides its divider and layoutZhan, and the delete button shows only on
     * the current user's own ideas, with no admin rights.
     */
    public boolean selfMode;
    /**
     * When true, titles stay hidden even when the idea has one.
     */
    public boolean hideTitle = false;

    public DesIdeasClickListener listener;


    /**
     * The host implements this; the adapter makes no network or dialog calls of its own.
     */
    public interface DesIdeasClickListener {
        /**
         * 點讚
         *
         * @param likeView like的view
         * @param cid      評論id
         * @param type     0點讚 1取消點讚
         */
        void updateLike(TextView likeView, long cid, String type);


        /**
         * 評論詳細
         */
        void onCommentClick(int position, BibleStudyGroupCheckinIdeasDto entity,TextView likeView);

        /**
         * 刪除
         *
         * @param id   評論id
         * @param type 0本人刪除 2管理員刪除他人的評論
         */
        void onDeleteClick(long id, int type);

        /**
         * 彈出評論編輯dialog
         *
         * @param listener dialog回調
         */
        void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener);

        /**
         * 暴露點讚評論發送事件
         */
        void sendComment(int position, BibleStudyGroupCheckinIdeasDto entity,
                         String commentId, String toUserId, String toUserName,
                         String Info, View.OnClickListener insertClickListener);

        /**
         * 判斷userId是否為管理員
         */
        boolean isAdmin(String userId);

        /**
         * handle user icon
         */
        void onAvatarClick(BibleStudyGroupCheckinIdeasDto entity);

        /**
         * 點擊文章標題
         */
        void onTitleClick(BibleStudyGroupCheckinIdeasDto entity);
    }

    /**
     * Only stores the flag; rows already bound change on their next bind.
     */
    public void setSelfMode(boolean flag) {
        selfMode = flag;
    }

    /**
     * Like setSelfMode, this takes effect only when rows are bound again.
     */
    public void setHideTitle(boolean flag) {
        hideTitle = flag;
    }

    public DesIdeasAdapter(BaseBibleActivity activity, DesIdeasClickListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);

        // 加载点赞图标
        PersonPre.getDark();
        // The liked icon is the same in both themes; only the unliked icon depends on dark mode.
        likedDrawable = ContextCompat.getDrawable(activity, R.drawable.idea_like_select_light);


        if(PersonPre.getDark()){
            unlikedDrawable = ContextCompat.getDrawable(activity, R.drawable.idea_like_dark);
        }else {
            unlikedDrawable = ContextCompat.getDrawable(activity, R.drawable.idea_like_light);
        }


    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateItemViewHolder always returns an IdeasViewHolder.
        IdeasViewHolder ideasViewHolder = (IdeasViewHolder) holder;
        BibleStudyGroupCheckinIdeasDto entity = this.data.get(position);
        // Captured so the delete and like listeners act on this row's id even after the holder is
        // reused.
        long cid = entity.getCid();
        // 最後一個不顯示
        if (position == this.data.size() - 1 || selfMode) {
            // The divider is hidden on the last row, and on every row in self mode.
            ideasViewHolder.lineItem.setVisibility(View.GONE);
        } else {
            ideasViewHolder.lineItem.setVisibility(View.VISIBLE);
        }
        // 加载圆形头像
        GlideHelper.showCircleUserAvatar(context, NumSetUtils.getUserIcon(entity.getUserId()), ideasViewHolder.avatar);
        // Listeners are set again on each bind because holders are reused and must not keep the
        // previous item's callbacks.
        ideasViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(entity);
            }
        });
        // 用户名
        ideasViewHolder.userName.setText(entity.getNickname());

        // 显示天数
        long rtime = entity.getRtime();
        int ccount = entity.getCcount();
        String userId = entity.getUserId();
        // In normal mode the owner or any admin sees delete; for example, an admin viewing someone
        // else's idea sees it.
        if (!selfMode) {
            if (PersonPre.getUserID().equals(userId)||listener.isAdmin(PersonPre.getUserID())) {
                ideasViewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                ideasViewHolder.delete.setVisibility(View.GONE);
            }
        }else {
            // In self mode the admin check is skipped, so only the owner sees delete.
            ideasViewHolder.layoutZhan.setVisibility(View.GONE);
            if (PersonPre.getUserID().equals(userId)) {
                ideasViewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                ideasViewHolder.delete.setVisibility(View.GONE);
            }
        }
        ideasViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is sent when the user deletes their own idea, even if that user is an
                // admin; type 2 only when an admin deletes another user's idea.
                int type=0;
                if (!PersonPre.getUserID().equals(userId)&&listener.isAdmin(PersonPre.getUserID())) {
                    type=2;
                }
                listener.onDeleteClick(cid,type);
            }
        });


        //标题
        String title = entity.getTitle();
        // The click listener is set only in the visible branch, so a hidden title keeps whatever
        // listener it had.
        if (!TextUtils.isEmpty(title) && !hideTitle) {
            // 有title文章
            ideasViewHolder.title.setVisibility(View.VISIBLE);
            ideasViewHolder.title.setText(title);
            ideasViewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClick(entity);
                }
            });
        } else {
            ideasViewHolder.title.setVisibility(View.GONE);
        }

        // 根据发表心得的时间，显示距现在时间
        String time = DateStampUtils.getDiffTime(rtime);
        // 连续打卡天数
        String number = context.getString(R.string.continuous_punch_day, ccount);
        // A tab separates the relative time from the day-count text.
        ideasViewHolder.userMessage.setText(time + "\t" + number);

        // 显示“展开全文”
        String body = entity.getBody();
        // Split from the full body before any cutting; String.split drops trailing empty strings,
        // so trailing newlines do not count as lines.
        String[] lines = body.split("\n");
            //隐藏单独的“展开”控件
            ideasViewHolder.clickOff.setVisibility(View.GONE);
            // The expand label's length decides where the clickable span starts.
            String open = context.getString(R.string.open_up);
            //“展开” 的长度
            int openLength = open.length();
            //字数超过关闭状态下的字数，显示“展开”
            if (body.length() > 66) {
                // A body over 66 characters keeps its first 64 plus the label; for a 100-character
                // body the shown text is 64 characters followed by the label. Bodies of 65 or 66
                // characters stay whole unless they have more than three lines.
                body = body.substring(0, 64) + open;
                SpannableStringBuilder style = new SpannableStringBuilder(body);
                // The span gets the full original body, not the cut text, so a tap can expand it.
                style.setSpan(new TextClick(ideasViewHolder.body, entity.getBody()),
                        body.length() - openLength, body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the ClickableSpan would not receive taps.
                ideasViewHolder.body.setMovementMethod(LinkMovementMethod.getInstance());
                ideasViewHolder.body.setText(style);
            } else {
                //字数够，超过3行显示“展开”
                if (lines.length > 3) {
                    // With four or more lines, a third line shorter than two characters is
                    // dropped, and the label follows the second line's newline. A body of exactly
                    // three lines is shown whole.
                    if (!TextUtils.isEmpty(lines[2]) && lines[2].length()>=2) {
                        // Keeps the first two lines and the third minus up to its last openLength
                        // characters, so the label takes their place. Lines after the third are
                        // left out of the collapsed text. Example: with a four-character label, a
                        // third line "abcdefgh" becomes "abcd" followed by the label.
                        body = lines[0] + "\n" + lines[1] + "\n" + lines[2].substring(0, Math.max(0, lines[2].length() - openLength));
                    } else {
                        body = lines[0] + "\n" + lines[1] + "\n";
                    }
                    body += open;
                    // The span again covers exactly the appended label at the end.
                    SpannableStringBuilder style = new SpannableStringBuilder(body);
                    style.setSpan(new TextClick(ideasViewHolder.body, entity.getBody()),
                            body.length() - openLength, body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ideasViewHolder.body.setMovementMethod(LinkMovementMethod.getInstance());
                    ideasViewHolder.body.setText(style);
                } else {
                    // Short bodies are set as plain text with no span.
                    ideasViewHolder.body.setText(body);
                }
            }

        // "查看全部评论" 点击显示评论详情
        int rcount = entity.getRcount();
        // The comments link shows only when there is at least one comment, and its text includes
        // the count.
        if (rcount > 0) {
            ideasViewHolder.comment.setVisibility(View.VISIBLE);
            ideasViewHolder.comment.setText(activity.getString(R.string.see_all_comments,rcount));
        } else {
            ideasViewHolder.comment.setVisibility(View.GONE);
        }

        // 显示点赞数
        ideasViewHolder.like.setText(entity.getLikes());

        // 显示地区名称，如果地区为空，隐藏
        String location = entity.getLocation().toString();
        // The location object is turned into a string and parsed as JSON into a LocationDto. An
        // empty region hides the whole location row.
        LocationDto locationDto = new Gson().fromJson(location,LocationDto.class);
        if (TextUtils.isEmpty(locationDto.getRegion())) {
            ideasViewHolder.layoutLocation.setVisibility(View.GONE);
        } else {
            ideasViewHolder.layoutLocation.setVisibility(View.VISIBLE);
            ideasViewHolder.location.setText(locationDto.getRegion());
        }

        // 保证未重置列表时一直显示最新状态
        if(Tools.isLike()) {
            // 根据点赞状态设置 Drawable
            if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(cid)) {
                // Liked state comes from the locally stored per-id flag, not from the item's data.
                ideasViewHolder.like.setCompoundDrawablesWithIntrinsicBounds(likedDrawable, null, null, null);
                ideasViewHolder.like.setTextColor(ContextCompat.getColor(context, R.color.bible_color_red));
            } else {
                ideasViewHolder.like.setCompoundDrawablesWithIntrinsicBounds(unlikedDrawable, null, null, null);
                ideasViewHolder.like.setTextColor(ContextCompat.getColor(context,R.color.text_not_light));
            }
        }



        // The count is read from the TextView rather than the entity, so repeated taps build on
        // what is shown.
        ideasViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String likesText = ideasViewHolder.like.getText().toString(); // 获取当前点赞数
                int likesCount = 0;
                try {
                    // Text that is not a number leaves the count at 0.
                    likesCount = Integer.parseInt(likesText);  // 将点赞数转换为整数
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When Tools.isLike() is false nothing toggles, but the text is still rewritten
                // from the parsed number, so an empty label becomes "0".
                if(Tools.isLike()) {
                    if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(cid)) {
                        // 已点赞 -> 取消点赞
                        likesCount--;
                        // The icon, colour and stored flag change right after the call and do not
                        // wait for a server reply; the listener gets the TextView itself.
                        listener.updateLike(ideasViewHolder.like, cid, "1");
                        ideasViewHolder.like.setCompoundDrawablesWithIntrinsicBounds(unlikedDrawable, null, null, null);
                        ideasViewHolder.like.setTextColor(ContextCompat.getColor(context, R.color.text_not_light));
                        PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid, false);
                    } else {
                        // 未点赞 -> 点赞
                        listener.updateLike(ideasViewHolder.like, cid, "0");
                        ideasViewHolder.like.setCompoundDrawablesWithIntrinsicBounds(likedDrawable, null, null, null);
                        ideasViewHolder.like.setTextColor(ContextCompat.getColor(context, R.color.bible_color_red));
                        PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid, true);
                        likesCount++;
                    }
                }
                // Example: a label of "5" on an unliked idea becomes "6"; tapping again makes it
                // "5".
                ideasViewHolder.like.setText(likesCount+"");
            }
        });

        // Opens the host's edit dialog, and the submitted text is sent as a comment on this idea.
        ideasViewHolder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.DialogEditListener listener1 = new BibleStudyGroupDesActivity.DialogEditListener() {

                    @Override
                    public void onEditSubmit(String comment) {
                        // The item is fetched again by the position captured at bind time.
                        BibleStudyGroupCheckinIdeasDto entity2 = getItem2(position);
                        // Copies the displayed like count into the item so the host receives the
                        // count shown on screen.
                        entity2.setLikes(ideasViewHolder.like.getText().toString());
                        // The comment id, target user id and target user name are passed empty.
                        listener.sendComment(position,entity2,"","","",comment,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs when the host invokes the callback: it raises the comment
                                // count by one and rebinds through updateItem, so the comments
                                // link appears after the first comment.
                                int newRcount = entity2.getRcount() + 1;
                                entity2.setRcount(newRcount);
                                updateItem(position, entity2);
                            }
                        });
                    }
                };
                listener.showEditDialog(listener1);
            }
        });

        // Like the send path, this syncs the shown like count into the item before handing it to
        // the host.
        ideasViewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setLikes(ideasViewHolder.like.getText().toString());
                listener.onCommentClick(position,entity,ideasViewHolder.like);
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.item_chneckin_ideas, parent, false);
        return new IdeasViewHolder(view);
    }


    // 更新单个 item，传入 position 和新的实体
    public void updateItem(int position, BibleStudyGroupCheckinIdeasDto newEntity) {
        // The position must be a valid index; notifyDataSetChanged rebinds every row, not only
        // this one.
        data.set(position, newEntity);
        notifyDataSetChanged();
    }


    /**
     * Removes every item with this id by building a filtered copy; an id with no match leaves the
     * content unchanged. replaceData then installs the copy.
     */
    public void removeItem(long cid) {
        List<BibleStudyGroupCheckinIdeasDto> newData = new ArrayList<>();
        for (BibleStudyGroupCheckinIdeasDto datum : data) {
            if(datum.getCid()!=cid){
                newData.add(datum);
            }
        }
        replaceData(newData);
    }

    /**
     * Fields are filled by xUtils from the item layout's view ids, and theme colours are applied
     * once here, so a recycled holder keeps the theme it was created with.
     */
    public class IdeasViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.person_avatar)
        public ImageView avatar;
        @ViewInject(R.id.tv_user_name)
        public TextView userName;
        @ViewInject(R.id.tv_user_message)
        public TextView userMessage;
        @ViewInject(R.id.tv_body)
        public TextView body;
        @ViewInject(R.id.tv_click_off)
        public TextView clickOff;
        @ViewInject(R.id.tv_comment)
        public TextView comment;
        @ViewInject(R.id.tv_like)
        public TextView like;
        @ViewInject(R.id.tv_location)
        public TextView location;
        @ViewInject(R.id.tv_send)
        public TextView send;
        @ViewInject(R.id.tv_delete)
        public TextView delete;
        @ViewInject(R.id.layout_body)
        public LinearLayout layoutBody;
        @ViewInject(R.id.line_item)
        public View lineItem;
        @ViewInject(R.id.tv_yy)
        public TextView title;
        @ViewInject(R.id.img_location)
        public ImageView imgLocation;
        @ViewInject(R.id.layout_location)
        public LinearLayout layoutLocation;
        @ViewInject(R.id.layout_zhan)
        public LinearLayout layoutZhan;

        public IdeasViewHolder(@NonNull View itemView) {
            super(itemView);
            // Injection must run before the lines below, which read the injected fields.
            x.view().inject(this, itemView);
            //设置主题颜色
            userName.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            userMessage.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            location.setTextColor(ContextCompat.getColor(activity, !PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_color_not_dark));
            body.setTextColor(ContextCompat.getColor(activity, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
            Tools.initGrayColor(activity, delete);

            layoutBody.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.layout_color_dark : R.color.layout_color_light));
            imgLocation.setImageResource(PersonPre.getDark() ? R.drawable.check_local_select_dark : R.drawable.check_local_select_light);
            title.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark() ? R.color.text_gray_light : R.color.text_color_not_light));
            title.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.bg_gray_radius3_dark : R.drawable.bg_gray_radius3_light));

            Tools.initLineColo2(activity, lineItem);

        }
    }

    /**
     * Stores the target TextView and the full body. A tap decides whether to expand or collapse by
     * checking if the visible text ends with the expand label.
     */
    public class TextClick extends ClickableSpan {
        public TextView textView;
        public String body;

        public TextClick(TextView text, String body) {
            this.textView = text;
            this.body = body;
        }

        @Override
        public void onClick(@NonNull View widget) {
            String shownText = textView.getText().toString();
            String open = context.getString(R.string.open_up);
            int num = open.length();
            int index;
            // Collapsed state: the full body is shown with the "show less" label appended, and a
            // new span covers that label.
            if (shownText.endsWith(open)) {
                String close = context.getString(R.string.show_less);
                String temp = body + close;
                SpannableStringBuilder style = new SpannableStringBuilder(temp);
                index = temp.length() - close.length();
                style.setSpan(new TextClick(textView, body), index, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(style);
            } else {
                // Expanded state: the text is cut again by the same 66-character and three-line
                // rules used in binding. A short body of three or fewer lines is left unchanged.
                String[] lines = body.split("\n");
                if (body.length() > 66) {
                    String temp = body.substring(0, 64) + open;
                    SpannableStringBuilder style = new SpannableStringBuilder(temp);
                    style.setSpan(new TextClick(textView, body), temp.length() - num, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(style);
                } else {
                    if (lines.length > 3) {
                        if (!TextUtils.isEmpty(lines[2]) && lines[2].length()>=2) {
                            shownText = lines[0] + "\n" + lines[1] + "\n" + lines[2].substring(0, Math.max(0, lines[2].length() - num));
                        } else {
                            shownText = lines[0] + "\n" + lines[1] + "\n";
                        }
                        shownText += open;
                        SpannableStringBuilder style = new SpannableStringBuilder(shownText);
                        style.setSpan(new TextClick(textView, body), shownText.length() - num, shownText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(style);
                    }
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The span text is drawn in a fixed colour whatever the theme, without an underline.
            ds.setColor(Color.parseColor("#5F7CB6"));
            ds.setUnderlineText(false);
        }
    }
}
