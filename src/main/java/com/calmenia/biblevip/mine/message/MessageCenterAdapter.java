package com.calmenia.biblevip.mine.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ExpandableTextView;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息中心适配器
 */
public class MessageCenterAdapter extends BaseAdapter<ExchangeMessageDto> {
    public LayoutInflater inflater;
    public MessageCenterActivity activity;
    public boolean darkMode = false;
    public List<String> idList = new ArrayList<>();
    public OnViewClickListener clickListener;
    /**
     * Index of the row whose recording the activity's player holds, or -1 when no row is selected.
     */
    public int selectedPosition = -1;//被选中的位置
    public Gson gson = new Gson();
    public Map<String, String> markNames = new HashMap<>();
    public Type markNamesType = new TypeToken<Map<String, String>>() {
    }.getType();
    public int unreadCount;//未读消息数
    public int totalMessageCount;//总消息数

    /**
     * The context must be a MessageCenterActivity, or the cast throws. That activity supplies the
     * viewed ids and the audio player read during binding. Dark mode, remark names and the
     * last-read time are all read once here, so later changes need a new adapter or
     * setLastReadTime.
     */
    public MessageCenterAdapter(Context context) {
        super();
        this.context = context;
        activity = (MessageCenterActivity) context;
        inflater = LayoutInflater.from(context);
        darkMode = PersonPre.getDark();
        // Remark names are loaded only when a user id is stored. A blank stored list makes
        // fromJson return null and putAll throw, and a malformed one makes parsing throw. Both end
        // in the catch and leave markNames empty.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                markNames.putAll(gson.fromJson(PersonalPre.getMarkNameList(), markNamesType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dark mode is read once in the constructor, so these drawables match the mode the adapter
        // was built in. Each audio row's SeekBar is given its own copy of these two, not the
        // shared instances.
        underlineDrawable = ContextCompat.getDrawable(this.context, darkMode ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        pointDrawable = ContextCompat.getDrawable(this.context, darkMode ? R.drawable.dark_point : R.drawable.red_point);
        // Gives the thumb drawable bounds equal to its minimum size before any row uses it.
        pointDrawable.setBounds(0, 0, pointDrawable.getMinimumWidth(), pointDrawable.getMinimumHeight());
        lastReadTime = PersonalPre.getMessageLastReadTime();
    }

    public Drawable underlineDrawable;
    public Drawable pointDrawable;

    /**
     * Maps each message to one of five view types. Type 0 with flag 0 becomes the follow row (0).
     * Type 0 with any other flag, and every type 1, share the interaction row (1). Types 2 and 3
     * keep their own numbers. Any other type becomes 4, which both onCreateItemViewHolder and
     * onBindItemViewHolder handle in their default (system) branch. Example: type 0 with flag 5
     * gives view type 1, and that row then takes the getType() == 0 branch of flag case 5.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (data.get(position).getType()) {
            case 0:
                if (data.get(position).getFlag() == 0) {
                    type = 0;
                } else {
                    type = 1;
                }
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Rows newer than this get the unread dot, and the divider label shows this time. It is
     * replaced through setLastReadTime.
     */
    public long lastReadTime;

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0://关注消息
                MessageFocusHolder focusHolder = (MessageFocusHolder) holder;
                focusHolder.name.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                focusHolder.youTag.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                focusHolder.time.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                // A remark name stored for the sender's fuid takes precedence over the sender's
                // own name.
                if (markNames.containsKey(data.get(position).getFuid())) {
                    focusHolder.name.setText(markNames.get(data.get(position).getFuid()));
                } else {
                    focusHolder.name.setText(data.get(position).getFuname());
                }
                focusHolder.time.setText(DateStampUtils.formatUnixTime1(data.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                GlideHelper.showCircleUserAvatar(data.get(position).getFuicon(), focusHolder.avatar);
                // Follow state is read from the stored follow list on every bind, so a follow or
                // unfollow appears once the row is rebound.
                if (PersonalPre.getFollowList().contains(data.get(position).getFuid())) {
                    focusHolder.focusText.setSelected(true);
                    focusHolder.focusText.setTextColor(Color.WHITE);
                    focusHolder.focusText.setText(context.getString(R.string.already_focus));
                    focusHolder.focusText.setBackgroundResource(darkMode ? R.drawable.idea_focus_select_dark : R.drawable.idea_focus_select_light);
                } else {
                    focusHolder.focusText.setText(context.getString(R.string.focus));
                    focusHolder.focusText.setSelected(false);
                    // Outside dark mode, the color and background are looked up by name from the
                    // style setting, as bible_color_ or date_select_back_only_ followed by the
                    // style value. Each style value therefore relies on both resources existing.
                    focusHolder.focusText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                    focusHolder.focusText.setBackgroundResource(
                            darkMode ? R.drawable.message_focus_back_dark :
                                    UIUtils.getResId(context, "date_select_back_only_" + PersonPre.getStyleColor())
                    );
                }
                if (data.get(position).getFuvip() == 1) {
                    focusHolder.vipStatus.setVisibility(View.VISIBLE);
                } else {
                    focusHolder.vipStatus.setVisibility(View.GONE);
                }
                // Click handlers report the index captured at this bind, together with the clicked
                // view's id, for the activity to dispatch on. The reported index matches data only
                // while the row is rebound after the list changes. clickListener must be set
                // through setOnViewClickListener before any row can be clicked.
                focusHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onViewClick(v.getId(), position);
                    }
                });
                focusHolder.focusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onViewClick(v.getId(), position);
                    }
                });
                // A row gets the unread dot only when it is newer than lastReadTime and its id is
                // not in the activity's viewed ids. Either condition alone hides the dot, so
                // viewing a row clears its dot without changing the read time.
                if (lastReadTime < data.get(position).getCtime() && !activity.getViewedIds().contains(data.get(position).getId())) {
                    focusHolder.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    focusHolder.noReadPoint.setVisibility(View.GONE);
                }
                focusHolder.allBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                // A header appears above a row only while unreadCount is above zero. Row 0 carries
                // the unread and total counts and the clear action. At most one later row carries
                // the last-read divider. Every other row hides the header, which recycled holders
                // need.
                if (unreadCount > 0) {
                    if (position == 0) {
                        focusHolder.topShow.setVisibility(View.VISIBLE);
                        focusHolder.lastReadPlace.setVisibility(View.GONE);
                        focusHolder.noReadNum.setVisibility(View.VISIBLE);
                        focusHolder.noReadNum.setText(context.getString(R.string.no_read_message_num_notice, unreadCount, totalMessageCount));
                        focusHolder.clearUnRead.setVisibility(View.VISIBLE);
                        focusHolder.noReadNum.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        focusHolder.clearUnRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        focusHolder.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clear action always reports index 0, because only row 0
                                // shows it.
                                clickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else {
                        // The "last read here" divider goes on the first row that is older than
                        // the stored read time, found by comparing the row with the one above it.
                        // This only works when data is ordered newest first. Example: a stored
                        // time of 1000 and ctimes 1500, 1200, 900 put the divider on index 2. Both
                        // comparisons are strict, so if a ctime equals the stored time, neither
                        // that row nor the one after it gets the divider. The test reads the
                        // stored time on every bind, while the label shows the lastReadTime field.
                        if (data.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && data.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            focusHolder.topShow.setVisibility(View.VISIBLE);
                            focusHolder.lastReadPlace.setVisibility(View.VISIBLE);
                            focusHolder.lastReadPlace.setText(context.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(lastReadTime, "yyyy-MM-dd HH:mm")));
                            focusHolder.lastReadPlace.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                            focusHolder.noReadNum.setVisibility(View.GONE);
                            focusHolder.clearUnRead.setVisibility(View.GONE);
                        } else {
                            focusHolder.topShow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    focusHolder.topShow.setVisibility(View.GONE);
                }
                break;
            case 1://互动消息
                ExchangeMessageHolder exchangeMessageHolder = (ExchangeMessageHolder) holder;
                exchangeMessageHolder.allBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                exchangeMessageHolder.time.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                exchangeMessageHolder.exchangeContent.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                exchangeMessageHolder.contentText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                exchangeMessageHolder.contentText.setBackgroundResource(darkMode ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
                exchangeMessageHolder.replyText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                exchangeMessageHolder.commentIcon.setImageResource(darkMode ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
                exchangeMessageHolder.centerLine.setBackgroundResource(darkMode ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The quoted box is hidden when fsum is null or empty and filled otherwise.
                if (TextUtils.isEmpty(data.get(position).getFsum())) {
                    exchangeMessageHolder.contentText.setVisibility(View.GONE);
                } else {
                    exchangeMessageHolder.contentText.setVisibility(View.VISIBLE);
                    exchangeMessageHolder.contentText.setText(data.get(position).getFsum());
                }
                if (data.get(position).getFuvip() == 1) {
                    exchangeMessageHolder.vipStatus.setVisibility(View.VISIBLE);
                } else {
                    exchangeMessageHolder.vipStatus.setVisibility(View.GONE);
                }
                if (markNames.containsKey(data.get(position).getFuid())) {
                    exchangeMessageHolder.name.setText(markNames.get(data.get(position).getFuid()));
                } else {
                    exchangeMessageHolder.name.setText(data.get(position).getFuname());
                }
                exchangeMessageHolder.name.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                GlideHelper.showCircleUserAvatar(data.get(position).getFuicon(), exchangeMessageHolder.avatar);
                exchangeMessageHolder.time.setText(DateStampUtils.formatUnixTime1(data.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                exchangeMessageHolder.infoBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onViewClick(R.id.info_back, position);
                    }
                });
                exchangeMessageHolder.focusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onViewClick(v.getId(), position);
                    }
                });
                // Unlike the follow row, this row hides the follow button once the sender is
                // followed.
                if (PersonalPre.getFollowList().contains(data.get(position).getFuid())) {
                    exchangeMessageHolder.focusText.setSelected(true);
                    exchangeMessageHolder.focusText.setTextColor(Color.WHITE);
                    exchangeMessageHolder.focusText.setText(context.getString(R.string.already_focus));
                    exchangeMessageHolder.focusText.setVisibility(View.GONE);
                    exchangeMessageHolder.focusText.setBackgroundResource(darkMode ? R.drawable.idea_focus_select_dark : R.drawable.idea_focus_select_light);
                } else {
                    exchangeMessageHolder.focusText.setText(context.getString(R.string.focus));
                    exchangeMessageHolder.focusText.setVisibility(View.VISIBLE);
                    exchangeMessageHolder.focusText.setSelected(false);
                    exchangeMessageHolder.focusText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                    exchangeMessageHolder.focusText.setBackgroundResource(darkMode ? R.drawable.message_focus_back_dark : UIUtils.getResId(context, "date_select_back_only_" + PersonPre.getStyleColor()));
                }
                if (lastReadTime < data.get(position).getCtime() && !activity.getViewedIds().contains(data.get(position).getId())) {
                    exchangeMessageHolder.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    exchangeMessageHolder.noReadPoint.setVisibility(View.GONE);
                }
                // In the interaction row, flag selects the tag and layout. Within each flag,
                // getType() == 0 shows a fixed icon and message (in amenContainer, or
                // prayContainer, or the @ text) in place of the content. Each branch sets the
                // visibility of every container it uses, because one holder is reused across all
                // flags. A flag with no case here leaves the containers as the recycled holder had
                // them.
                switch (data.get(position).getFlag()) {
                    // Only type-1 messages reach flag 0, because type 0 with flag 0 is routed to
                    // the follow row.
                    case 0://想法
                        exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                        exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        exchangeMessageHolder.tag.setText(context.getString(R.string.idea));
                        // Each tag keeps its text color, background drawable and label together:
                        // idea uses exchange_idea_back, Q&A uses exchange_question_back and pray
                        // uses exchange_pray_back. Every branch sets all three so a recycled tag
                        // never mixes them.
                        exchangeMessageHolder.tag.setTextColor(0xFF3E9DFF);
                        exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_idea_back);
                        exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                        exchangeMessageHolder.commonBottom.setVisibility(View.GONE);
                        exchangeMessageHolder.aitText.setVisibility(View.GONE);
                        exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                        exchangeMessageHolder.praiseFuncContainer.setVisibility(View.VISIBLE);
                        // For flag 0, the liked state comes from getCommentLikeList. Flags 2 and 4
                        // use getTroubleCommentPraiseList instead. Both lists are matched by fmid.
                        if (PersonalPre.getCommentLikeList().contains(data.get(position).getFmid())) {
                            exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            exchangeMessageHolder.praiseText.setText(R.string.already_like);
                        } else {
                            exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                            exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            exchangeMessageHolder.praiseText.setText(context.getString(R.string.praise));
                        }
                        exchangeMessageHolder.praiseContainer.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.centerLine.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.praiseContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onViewClick(v.getId(), position);
                            }
                        });
                        exchangeMessageHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onViewClick(v.getId(), position);
                            }
                        });

                        break;
                    case 1:
                        exchangeMessageHolder.tag.setText(context.getString(R.string.idea));
                        exchangeMessageHolder.tag.setTextColor(0xFF3E9DFF);
                        exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_idea_back);
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Only types 0 and 1 reach this holder, so in every flag case the else
                        // branch handles type 1. Flag 1 always carries the idea tag. Type 0 shows
                        // the praise_your_idea notice; type 1 shows the content with no praise or
                        // reply bar.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode?R.drawable.idea_like_message_dark:R.drawable.idea_like_select_light);
                            exchangeMessageHolder.amenText.setText(context.getString(R.string.praise_your_idea));
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                        }
                        break;
                    case 2:
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Flag 2 with type 0 shows the comment-praise notice under the idea tag.
                        // With type 1 the row is a Q&A item with its own praise and reply bar.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode?R.drawable.idea_like_message_dark:R.drawable.idea_like_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.praise_your_comment);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFF3E9DFF);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.idea));
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_idea_back);
                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.GONE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.centerLine.setVisibility(View.VISIBLE);
                            if (PersonalPre.getTroubleCommentPraiseList().contains(data.get(position).getFmid())) {
                                exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                                exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                                exchangeMessageHolder.praiseText.setText(R.string.already_like);
                            } else {
                                exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                                exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                                exchangeMessageHolder.praiseText.setText(context.getString(R.string.praise));
                            }
                            exchangeMessageHolder.praiseContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.praiseContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickListener.onViewClick(v.getId(), position);
                                }
                            });
                            exchangeMessageHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickListener.onViewClick(v.getId(), position);
                                }
                            });
                        }
                        break;
                    case 3:
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Flag 3 with type 0 shows the collect-idea notice under the idea tag.
                        // With type 1 it shows plain content under the Q&A tag.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.tag.setTextColor(0xFF3E9DFF);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_idea_back);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.collect_idea);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setText(context.getString(R.string.idea));
                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                        }
                        break;
                    case 4:
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Flag 4 with type 0 shows the question notice under the Q&A tag. With
                        // type 1 it is a pray-tagged row with praise and reply, whose liked state
                        // also comes from the trouble-comment list.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode ? R.drawable.interactive_like_select_dark : R.drawable.interactive_like_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.common_ask_your_question);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                        } else {
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.GONE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.centerLine.setVisibility(View.VISIBLE);
                            if (PersonalPre.getTroubleCommentPraiseList().contains(data.get(position).getFmid())) {
                                exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                                exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                                exchangeMessageHolder.praiseText.setText(R.string.already_like);
                            } else {
                                exchangeMessageHolder.praiseIcon.setImageResource(darkMode ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                                exchangeMessageHolder.praiseText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                                exchangeMessageHolder.praiseText.setText(context.getString(R.string.praise));
                            }
                            exchangeMessageHolder.praiseContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.praiseContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickListener.onViewClick(v.getId(), position);
                                }
                            });
                            exchangeMessageHolder.replyContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickListener.onViewClick(v.getId(), position);
                                }
                            });
                        }
                        break;
                    case 5:
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Flag 5 with type 0 shows only the @ text, with neither content nor a
                        // notice.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));

                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        }
                        break;
                    case 8:

                        // Flag 8 with type 0 uses prayContainer with the box icon in place of
                        // amenContainer. With type 1 the tag is left as the recycled holder had
                        // it.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.prayImg.setImageResource(
                                darkMode?R.drawable.interactive_box_select_dark:
                                        R.drawable.interactive_box_select_light
                            );
                            exchangeMessageHolder.prayBoxText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        } else {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                        }

                        break;
                    case 6:

                        // Flag 6 with type 0 shows the collect-question notice. With type 1 it is
                        // a pray row whose body is either fixed text or an audio clip, depending
                        // on plink.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.collect_this_question);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));

                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                            // With no plink, the row shows the has_pray_for_you text. Otherwise it
                            // shows the audio player.
                            if (TextUtils.isEmpty(data.get(position).getPlink())) {
                                exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                                exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                                exchangeMessageHolder.exchangeContent.setText(R.string.has_pray_for_you);
                            }else {
                                exchangeMessageHolder.recordContainer.setVisibility(View.VISIBLE);
                                exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                                // The SeekBar's progress drawable is replaced by
                                // a copy of underlineDrawable. The current drawable's bounds are captured
                                // first and applied both before and after the swap, so the new
                                // drawable takes the laid-out size of the one it replaces.
                                Rect bounds = exchangeMessageHolder.recordSeek.getProgressDrawable().getBounds();
                                Drawable rowUnderline = underlineDrawable.getConstantState().newDrawable().mutate();
                                rowUnderline.setBounds(bounds);
                                exchangeMessageHolder.recordSeek.setProgressDrawable(rowUnderline);
                                exchangeMessageHolder.recordSeek.getProgressDrawable().setBounds(bounds);
                                // linkLen is a length in seconds. It is scaled by 1000L for the
                                // mm:ss label and used unscaled as the SeekBar max. Example:
                                // linkLen 75 gives a max of 75 and a total of 01:15. The long
                                // literal keeps the product in long arithmetic, so large lengths
                                // do not overflow int.
                                exchangeMessageHolder.allTime.setText(DateStampUtils.formatUnixTime1(data.get(position).getLinkLen() * 1000L, "mm:ss"));
                                exchangeMessageHolder.recordSeek.setMax(data.get(position).getLinkLen());
                                Drawable rowPoint = pointDrawable.getConstantState().newDrawable().mutate();
                                rowPoint.setBounds(0, 0, rowPoint.getMinimumWidth(), rowPoint.getMinimumHeight());
                                exchangeMessageHolder.recordSeek.setThumb(rowPoint);
                                exchangeMessageHolder.recordSeek.setProgress(0);
                                exchangeMessageHolder.recordContainer.setBackgroundResource(darkMode ? R.drawable.message_audio_back_dark : R.drawable.add_plan_back_light);
                                // Play taps report message_play_record with this row's index.
                                exchangeMessageHolder.playRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickListener.onViewClick(R.id.message_play_record, position);
                                    }
                                });
                                Log.e(toString(), "onBindViewHolder: " + selectedPosition + "\n" + position);
                                if (selectedPosition == position) {
                                    // Only the selected row reads the activity's player. Its
                                    // position is in milliseconds, so dividing by 1000 matches the
                                    // seconds-based max set above. Example: 30500 ms gives
                                    // progress 30 and a label of 00:30.
                                    exchangeMessageHolder.recordSeek.setProgress(activity.mediaPlayer.getCurrentPosition() / 1000);
                                    exchangeMessageHolder.playTime.setText(DateStampUtils.formatUnixTime1(activity.mediaPlayer.getCurrentPosition(), "mm:ss"));
                                    if (activity.mediaPlayer.isPlaying()) {
                                        exchangeMessageHolder.playRecord.setImageResource(darkMode ? R.drawable.play_audio_dark : R.drawable.play_audio_light);
                                    } else {
                                        exchangeMessageHolder.playRecord.setImageResource(darkMode ? R.drawable.suspend_dark : R.drawable.suspend_light);
                                    }
                                } else {
                                    // Every audio row other than the selected one is reset to
                                    // zero. A recycled holder can still carry the icon, label and
                                    // progress of the row that was playing.
                                    exchangeMessageHolder.playRecord.setImageResource(darkMode ? R.drawable.suspend_dark : R.drawable.suspend_light);
                                    exchangeMessageHolder.playTime.setText("00:00");
                                    exchangeMessageHolder.recordSeek.setProgress(0);
                                    exchangeMessageHolder.allTime.setText(DateStampUtils.formatUnixTime1(data.get(position).getLinkLen() * 1000L, "mm:ss"));
                                }
                            }
                        }

                        break;
                    case 7:

                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        // Flag 7 with type 0 shows the question-comment praise notice under the
                        // Q&A tag. With type 1 it shows content under the pray tag.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode?R.drawable.idea_like_message_dark:R.drawable.idea_like_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.praise_your_question_comment);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));

                        } else {
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());

                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));

                        }

                        break;
                    case 9:
                        // Flag 9 with type 0 shows the pray praise notice under the pray tag. With
                        // type 1 it shows content under the Q&A tag.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode ? R.drawable.interactive_amen_select_dark : R.drawable.interactive_amen_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.praise_your_pray);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        } else {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                        }
                        break;
                    case 10:
                        // Flag 10 with type 0 shows the pray-comment praise notice. Both branches
                        // use the pray tag.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode?R.drawable.idea_like_message_dark:R.drawable.idea_like_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.praise_your_pray_comment);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        } else {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        }
                        break;
                    case 11:
                        // Flag 11 with type 0 shows the amen notice. Both branches use the pray
                        // tag.
                        if (data.get(position).getType() == 0) {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.amenImg.setImageResource(darkMode ? R.drawable.interactive_amen_select_dark : R.drawable.interactive_amen_select_light);
                            exchangeMessageHolder.amenText.setText(R.string.amen_you_pray_pray);
                            exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        } else {
                            exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.amenContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                            exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                            exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.aitText.setVisibility(View.GONE);
                            exchangeMessageHolder.exchangeContent.setText(data.get(position).getContent());
                            exchangeMessageHolder.tag.setTextColor(0xFFFE8A3E);
                            exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_pray_back);
                            exchangeMessageHolder.tag.setText(context.getString(R.string.pray));
                        }
                        break;
                    case 12:
                        // Flag 12 does not check getType(). It always shows the adoption notice
                        // under the Q&A tag.
                        exchangeMessageHolder.recordContainer.setVisibility(View.GONE);
                        //问题回答被采纳
                        exchangeMessageHolder.amenContainer.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.exchangeContent.setVisibility(View.GONE);
                        exchangeMessageHolder.prayContainer.setVisibility(View.GONE);
                        exchangeMessageHolder.praiseFuncContainer.setVisibility(View.GONE);
                        exchangeMessageHolder.centerLine.setVisibility(View.GONE);
                        exchangeMessageHolder.commonBottom.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.aitText.setVisibility(View.GONE);
                        exchangeMessageHolder.amenImg.setImageResource(
                                darkMode?R.drawable.interactive_adoption_select_dark:
                                        R.drawable.interactive_adoption_select_light
                        );
                        exchangeMessageHolder.amenText.setText(R.string.answer_has_agree);
                        exchangeMessageHolder.amenText.setTextColor(ContextCompat.getColor(context,darkMode?R.color.plan_confirm_dark:R.color.bible_color_red));
                        exchangeMessageHolder.tag.setTextColor(0xFF01B35D);
                        exchangeMessageHolder.tag.setBackgroundResource(R.drawable.exchange_question_back);
                        exchangeMessageHolder.tag.setText(context.getString(R.string.q_and_a));
                        break;
                }
                if (unreadCount > 0) {//显示未读消息
                    if (position == 0) {
                        exchangeMessageHolder.topShow.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.lastReadPlace.setVisibility(View.GONE);
                        exchangeMessageHolder.noReadNum.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.noReadNum.setText(context.getString(R.string.no_read_message_num_notice, unreadCount, totalMessageCount));
                        exchangeMessageHolder.clearUnRead.setVisibility(View.VISIBLE);
                        exchangeMessageHolder.noReadNum.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        exchangeMessageHolder.clearUnRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        exchangeMessageHolder.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else {
                        // Same divider rule as in the follow row.
                        if (data.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && data.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            exchangeMessageHolder.topShow.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.lastReadPlace.setVisibility(View.VISIBLE);
                            exchangeMessageHolder.lastReadPlace.setText(context.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(lastReadTime, "yyyy-MM-dd HH:mm")));
                            exchangeMessageHolder.lastReadPlace.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                            exchangeMessageHolder.noReadNum.setVisibility(View.GONE);
                            exchangeMessageHolder.clearUnRead.setVisibility(View.GONE);
                        } else {
                            exchangeMessageHolder.topShow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    exchangeMessageHolder.topShow.setVisibility(View.GONE);
                }
                break;
            case 2://邀约信息
            case 3:
                MessageImportHolder messageImportHolder = (MessageImportHolder) holder;
                messageImportHolder.allBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                messageImportHolder.importText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                messageImportHolder.importContent.setmContentTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                messageImportHolder.inviteContent.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                messageImportHolder.time.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                messageImportHolder.time.setText(DateStampUtils.formatUnixTime1(data.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                messageImportHolder.messageLine.setBackgroundResource(darkMode ? R.drawable.line_color_dark : R.drawable.line_color_light);
                if (unreadCount > 0) {
                    if (position == 0) {
                        messageImportHolder.topShow.setVisibility(View.VISIBLE);
                        messageImportHolder.lastReadPlace.setVisibility(View.GONE);
                        messageImportHolder.noReadNum.setVisibility(View.VISIBLE);
                        messageImportHolder.noReadNum.setText(context.getString(R.string.no_read_message_num_notice, unreadCount, totalMessageCount));
                        messageImportHolder.clearUnRead.setVisibility(View.VISIBLE);
                        messageImportHolder.noReadNum.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        messageImportHolder.clearUnRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        messageImportHolder.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else {
                        // Same divider rule as in the follow row.
                        if (data.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && data.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            messageImportHolder.topShow.setVisibility(View.VISIBLE);
                            messageImportHolder.lastReadPlace.setVisibility(View.VISIBLE);
                            messageImportHolder.lastReadPlace.setText(context.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(lastReadTime, "yyyy-MM-dd HH:mm")));
                            messageImportHolder.lastReadPlace.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                            messageImportHolder.noReadNum.setVisibility(View.GONE);
                            messageImportHolder.clearUnRead.setVisibility(View.GONE);
                        } else {
                            messageImportHolder.topShow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    messageImportHolder.topShow.setVisibility(View.GONE);
                }

                // Type 2 is an invitation with three reply choices. Type 3 instead shows the body
                // with a read marker.
                if (data.get(position).getType() == 2) {//邀约信息
                    messageImportHolder.inviteContainer.setVisibility(View.VISIBLE);
                    messageImportHolder.pointRead.setVisibility(View.GONE);
                    messageImportHolder.inviteContent.setVisibility(View.VISIBLE);
                    messageImportHolder.importContent.setVisibility(View.GONE);
                    String text = context.getString(R.string.message_invite_notice);
                    // For the "MM" language code the notice is set as plain text, skipping the
                    // bold split below.
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                        messageImportHolder.inviteContent.setText(text);
                    } else {
                        // The invite notice is split around three phrases, and each phrase is
                        // re-inserted in bold. The full string must contain all three phrases, in
                        // the order do_not_known_him, do_not_understand_him, agree. A missing
                        // phrase gives indexOf -1 and substring throws. Any other order gives a
                        // start index past an end index, which also throws. Example:
                        // "A[x]B[y]C[z]D" is rebuilt as "A", bold x, "B", bold y, "C", bold z,
                        // "D".
                        int unknownIndex = text.indexOf(context.getString(R.string.do_not_known_him));
                        int notUnderstandIndex = text.indexOf(context.getString(R.string.do_not_understand_him));
                        int agreeIndex = text.indexOf(context.getString(R.string.agree));
                        messageImportHolder.inviteContent.setText(text.substring(0, unknownIndex));
                        messageImportHolder.inviteContent.append(boldText(context.getString(R.string.do_not_known_him)));
                        messageImportHolder.inviteContent.append(text.substring(unknownIndex + context.getString(R.string.do_not_known_him).length(), notUnderstandIndex));
                        messageImportHolder.inviteContent.append(boldText(context.getString(R.string.do_not_understand_him)));
                        messageImportHolder.inviteContent.append(text.substring(notUnderstandIndex + context.getString(R.string.do_not_understand_him).length(), agreeIndex));
                        messageImportHolder.inviteContent.append(boldText(context.getString(R.string.agree)));
                        messageImportHolder.inviteContent.append(text.substring(agreeIndex + context.getString(R.string.agree).length()));
                    }
                    GlideHelper.showCircleUserAvatar(data.get(position).getFuicon(), messageImportHolder.inviteAvatar);
                    if (markNames.containsKey(data.get(position).getFuid())) {
                        messageImportHolder.inviteName.setText(markNames.get(data.get(position).getFuid()));
                    } else {
                        messageImportHolder.inviteName.setText(data.get(position).getFuname());
                    }
                    messageImportHolder.inviteName.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                    messageImportHolder.inviteAllowContainer.setVisibility(View.VISIBLE);
                    messageImportHolder.unknownHim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onViewClick(v.getId(), position);
                        }
                    });
                    messageImportHolder.notUnderstandHim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onViewClick(v.getId(), position);
                        }
                    });
                    messageImportHolder.agreeInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onViewClick(v.getId(), position);
                        }
                    });
                    messageImportHolder.inviteContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onViewClick(v.getId(), position);
                        }
                    });
                    // res picks which of the three invite choices is highlighted. With 0 the
                    // unread point shows and all three choices stay gray. With 1, 2 or 3 the point
                    // is hidden, and unknownHim, notUnderstandHim or agreeInvite respectively gets
                    // the highlight background and color. A res outside 0 to 3 matches no case, so
                    // the choices keep whatever styling the recycled holder had.
                    switch ((int) data.get(position).getRes()) {
                        case 0:
                            messageImportHolder.importPoint.setVisibility(View.VISIBLE);
                            messageImportHolder.unknownHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.agreeInvite.setBackgroundResource(R.color.transparent);
                            messageImportHolder.unknownHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            messageImportHolder.notUnderstandHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            messageImportHolder.agreeInvite.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 1:
                            messageImportHolder.importPoint.setVisibility(View.GONE);
                            messageImportHolder.unknownHim.setBackgroundResource(darkMode ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            messageImportHolder.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.agreeInvite.setBackgroundResource(R.color.transparent);
                            messageImportHolder.unknownHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            messageImportHolder.notUnderstandHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            messageImportHolder.agreeInvite.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 2:
                            messageImportHolder.importPoint.setVisibility(View.GONE);
                            messageImportHolder.unknownHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.notUnderstandHim.setBackgroundResource(darkMode ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            messageImportHolder.agreeInvite.setBackgroundResource(R.color.transparent);
                            messageImportHolder.notUnderstandHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            messageImportHolder.unknownHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            messageImportHolder.agreeInvite.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 3:
                            messageImportHolder.agreeInvite.setBackgroundResource(darkMode ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            messageImportHolder.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.unknownHim.setBackgroundResource(R.color.transparent);
                            messageImportHolder.agreeInvite.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            messageImportHolder.notUnderstandHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            messageImportHolder.importPoint.setVisibility(View.GONE);

                            messageImportHolder.unknownHim.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                    }

                } else {
                    messageImportHolder.inviteContainer.setVisibility(View.GONE);
                    messageImportHolder.importContent.setText(data.get(position).getBody());
                    messageImportHolder.importContent.setVisibility(View.VISIBLE);
                    messageImportHolder.inviteContent.setVisibility(View.GONE);
                    messageImportHolder.inviteAllowContainer.setVisibility(View.GONE);
                    messageImportHolder.pointRead.setVisibility(View.VISIBLE);
                    // read == 1 shows the already-read label without the dot. Any other value
                    // shows the tap-to-read prompt in the style color, plus the dot.
                    if (data.get(position).getRead() == 1) {
                        messageImportHolder.pointRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                        messageImportHolder.pointRead.setText(R.string.already_read);
                        messageImportHolder.importPoint.setVisibility(View.GONE);
                    } else {
                        messageImportHolder.pointRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.plan_confirm_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
                        messageImportHolder.pointRead.setText(context.getString(R.string.point_read));
                        messageImportHolder.importPoint.setVisibility(View.VISIBLE);
                    }
                    messageImportHolder.pointRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onViewClick(v.getId(), position);
                        }
                    });
                }
                break;
            // View type 4 and any unmapped value land here: fsum becomes the title and content the
            // body.
            default://系统消息
                MessageSystemHolder systemHolder = (MessageSystemHolder) holder;
                systemHolder.noticeText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                systemHolder.allBack.setBackgroundResource(darkMode ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                systemHolder.title.setText(data.get(position).getFsum());
                systemHolder.content.setText(data.get(position).getContent());
                systemHolder.time.setText(DateStampUtils.formatUnixTime1(data.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                systemHolder.checkText.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
                if (lastReadTime < data.get(position).getCtime() && !activity.getViewedIds().contains(data.get(position).getId())) {
                    systemHolder.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    systemHolder.noReadPoint.setVisibility(View.GONE);
                }
                systemHolder.title.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
                systemHolder.content.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                systemHolder.content.setBackgroundResource(darkMode ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
                if (unreadCount > 0) {
                    if (position == 0) {
                        systemHolder.topShow.setVisibility(View.VISIBLE);
                        systemHolder.lastReadPlace.setVisibility(View.GONE);
                        systemHolder.noReadNum.setVisibility(View.VISIBLE);
                        systemHolder.noReadNum.setText(context.getString(R.string.no_read_message_num_notice, unreadCount, totalMessageCount));
                        systemHolder.clearUnRead.setVisibility(View.VISIBLE);
                        systemHolder.noReadNum.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        systemHolder.clearUnRead.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        systemHolder.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else {
                        // Same divider rule as in the follow row.
                        if (data.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && data.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            systemHolder.topShow.setVisibility(View.VISIBLE);
                            systemHolder.lastReadPlace.setVisibility(View.VISIBLE);
                            systemHolder.lastReadPlace.setText(context.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(lastReadTime, "yyyy-MM-dd HH:mm")));
                            systemHolder.lastReadPlace.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_color_not_dark : R.color.text_color_not_light));
                            systemHolder.noReadNum.setVisibility(View.GONE);
                            systemHolder.clearUnRead.setVisibility(View.GONE);
                        } else {
                            systemHolder.topShow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    systemHolder.topShow.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Redraws every row, because both the unread dots and the divider label depend on this time.
     */
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
        notifyDataSetChanged();
    }

    /**
     * Drops the selection and rebinds the row that was selected, so its audio controls return to
     * the reset state.
     */
    public void clearSelection() {
        int position = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(position);
    }

    /**
     * Wraps the whole string in one bold span. It is used for the three choice phrases inside the
     * invite notice.
     */
    public final SpannableString boldText(String text) {
        SpannableString spannableString = new SpannableString(text);
        StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableString.setSpan(
                styleSpan,
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * View types 2 and 3 share the import layout and holder. Type 4 and any other value fall to
     * the system layout, matching the default branch of onBindItemViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_message_focus, parent, false);
                holder = new MessageFocusHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_exchange_message, parent, false);
                holder = new ExchangeMessageHolder(view);
                break;
            case 2:
            case 3:
                view = inflater.inflate(R.layout.item_import_message, parent, false);
                holder = new MessageImportHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_message_system, parent, false);
                holder = new MessageSystemHolder(view);
                break;
        }
        return holder;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        clickListener = listener;
    }

    /**
     * Rebinds both the previously selected row and the new one, so only the new row reads the
     * player position.
     */
    public void setSelectedPosition(int selectedPosition) {
        int position = this.selectedPosition;
        this.selectedPosition = selectedPosition == -1 ? -1 : selectedPosition;
        if (position != -1) {
            notifyItemChanged(position);
        }
        notifyItemChanged(selectedPosition);

    }

    public class MessageFocusHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.focus_avatar)
        public ImageView avatar;
        @ViewInject(R.id.focus_name)
        public TextView name;
        @ViewInject(R.id.focus_you)
        public TextView youTag;
        @ViewInject(R.id.focus_time)
        public TextView time;
        @ViewInject(R.id.focus_text)
        public TextView focusText;
        @ViewInject(R.id.all_back)
        public FrameLayout allBack;
        @ViewInject(R.id.top_show)
        public FrameLayout topShow;
        @ViewInject(R.id.no_read_num)
        public TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        public TextView clearUnRead;
        @ViewInject(R.id.last_read_place)
        public TextView lastReadPlace;
        @ViewInject(R.id.no_read_point)
        public ImageView noReadPoint;
        @ViewInject(R.id.vip_statue)
        public ImageView vipStatus;

        public MessageFocusHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for item_exchange_message, shared by every interaction flag. Each bind must set every
     * container's visibility, because the holder is reused across flags.
     */
    public class ExchangeMessageHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.vip_statue)
        public ImageView vipStatus;
        @ViewInject(R.id.exchange_avatar)
        public ImageView avatar;
        @ViewInject(R.id.focus_text)
        public TextView focusText;
        @ViewInject(R.id.message_name)
        public TextView name;
        @ViewInject(R.id.message_time)
        public TextView time;
        @ViewInject(R.id.exchange_content)
        public TextView exchangeContent;
        @ViewInject(R.id.praise_container)
        public LinearLayout praiseContainer;
        @ViewInject(R.id.praise_icon)
        public ImageView praiseIcon;
        @ViewInject(R.id.praise_text)
        public TextView praiseText;
        @ViewInject(R.id.message_tag)
        public TextView tag;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;
        @ViewInject(R.id.no_read_point)
        public ImageView noReadPoint;
        @ViewInject(R.id.top_show)
        public FrameLayout topShow;
        @ViewInject(R.id.no_read_num)
        public TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        public TextView clearUnRead;
        @ViewInject(R.id.last_read_place)
        public TextView lastReadPlace;
        @ViewInject(R.id.info_back)
        public FrameLayout infoBack;
        @ViewInject(R.id.record_container)
        public LinearLayout recordContainer;
        @ViewInject(R.id.message_play_record)
        public ImageView playRecord;
        @ViewInject(R.id.record_play_time)
        public TextView playTime;
        @ViewInject(R.id.record_seek)
        public SeekBar recordSeek;
        @ViewInject(R.id.record_all_time)
        public TextView allTime;
        @ViewInject(R.id.content_text)
        public TextView contentText;
        @ViewInject(R.id.praise_func_container)
        public LinearLayout praiseFuncContainer;
        @ViewInject(R.id.reply_container)
        public LinearLayout replyContainer;
        @ViewInject(R.id.comment_icon)
        public ImageView commentIcon;
        @ViewInject(R.id.reply_text)
        public TextView replyText;
        @ViewInject(R.id.common_bottom)
        public View commonBottom;
        @ViewInject(R.id.amen_container)
        public LinearLayout amenContainer;
        @ViewInject(R.id.amen_img)
        public ImageView amenImg;
        @ViewInject(R.id.amen_text)
        public TextView amenText;
        @ViewInject(R.id.o_pray_container)
        public LinearLayout prayContainer;
        @ViewInject(R.id.ait_text)
        public TextView aitText;
        @ViewInject(R.id.pray_box_text)
        public TextView prayBoxText;
        @ViewInject(R.id.o_pray_img)
        public ImageView prayImg;
        public ExchangeMessageHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for item_import_message, used by view types 2 and 3. Type 2 fills the invite views
     * and type 3 fills the expandable body.
     */
    public class MessageImportHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.import_text)
        public TextView importText;
        @ViewInject(R.id.import_content)
        public ExpandableTextView importContent;
        @ViewInject(R.id.message_time)
        public TextView time;
        @ViewInject(R.id.import_point)
        public ImageView importPoint;
        @ViewInject(R.id.invite_container)
        public LinearLayout inviteContainer;
        @ViewInject(R.id.invite_avatar)
        public ImageView inviteAvatar;
        @ViewInject(R.id.invite_name)
        public TextView inviteName;
        @ViewInject(R.id.invite_content)
        public TextView inviteContent;
        @ViewInject(R.id.unknown_him)
        public TextView unknownHim;
        @ViewInject(R.id.not_understand_him)
        public TextView notUnderstandHim;
        @ViewInject(R.id.agree_invite)
        public TextView agreeInvite;
        @ViewInject(R.id.invite_allow_container)
        public LinearLayout inviteAllowContainer;
        @ViewInject(R.id.message_line)
        public View messageLine;
        @ViewInject(R.id.point_read)
        public TextView pointRead;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;
        @ViewInject(R.id.top_show)
        public FrameLayout topShow;
        @ViewInject(R.id.no_read_num)
        public TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        public TextView clearUnRead;
        @ViewInject(R.id.last_read_place)
        public TextView lastReadPlace;

        public MessageImportHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for item_message_system, used by view type 4 and any unmapped type.
     */
    public class MessageSystemHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.notice_text)
        public TextView noticeText;
        @ViewInject(R.id.system_title)
        public TextView title;
        @ViewInject(R.id.system_content)
        public TextView content;
        @ViewInject(R.id.system_time)
        public TextView time;
        @ViewInject(R.id.check_text)
        public TextView checkText;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;
        @ViewInject(R.id.top_show)
        public FrameLayout topShow;
        @ViewInject(R.id.no_read_num)
        public TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        public TextView clearUnRead;
        @ViewInject(R.id.last_read_place)
        public TextView lastReadPlace;
        @ViewInject(R.id.no_read_point)
        public ImageView noReadPoint;

        public MessageSystemHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Redraws every row, because the counts sit in row 0's header and whether any header shows
     * depends on unreadCount.
     */
    public void setUnreadCounts(int unreadCount, int totalCount) {
        this.unreadCount = unreadCount;
        this.totalMessageCount = totalCount;
        notifyDataSetChanged();
    }
}
