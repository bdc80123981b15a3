/*
 * Binds comment rows in a RecyclerView list. Each IdeaCommentDto from the inherited data list
 * fills one inflated item_idea_detail row with avatar, name, relative time, text, like count and
 * up to three quoted replies. Theme colours are re-read from PersonPre.getDark() on every bind,
 * while the two like icons are picked once in the constructor. selectedIndex splits the list into
 * two headed sections, and setSelectedIndex rebinds every row so the headers move. Taps on the
 * reply button, all-replies link, like count, avatar and name are passed to the
 * OnViewClickListener as the view id plus the row position, so setViewClickListener must be called
 * before rows can be tapped.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaDetailAdapter extends BaseAdapter<IdeaCommentDto> {
    public LayoutInflater inflater;
    public OnViewClickListener viewClickListener;
    /**
     * Row index where the second header begins. The default 0 means there is no first section, and
     * row 0 carries the latest-comment header instead.
     */
    public int selectedIndex = 0;
    public Gson gson;
    /**
     * Like icons are built once from the theme flag at construction, so they keep that theme even
     * though text colours follow later changes.
     */
    public Drawable likeSelectedDrawable, likeDrawable;

    public IdeaDetailAdapter(Context context) {
        this.context = context;
        gson = new Gson();
        likeSelectedDrawable = ContextCompat.getDrawable(this.context, PersonPre.getDark() ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        likeDrawable = ContextCompat.getDrawable(this.context, PersonPre.getDark() ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        // setCompoundDrawables draws a drawable at its own bounds, so each icon is given its
        // minimum size here. A fresh drawable's bounds are empty, and without this the icon would
        // not show.
        likeSelectedDrawable.setBounds(0, 0, likeSelectedDrawable.getMinimumWidth(), likeSelectedDrawable.getMinimumHeight());
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        IdeaCommentDto dto = data.get(position);
        boolean dark = PersonPre.getDark();

        GlideHelper.showCircleUserAvatar(dto.getAvatar(), holder.avatar);
        holder.name.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.content.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        holder.replyOne.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        holder.replyTwo.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        holder.replyThree.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        holder.time.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.replyComment.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        holder.likeNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        holder.topLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.allContainer.setBackgroundResource(dark ? R.drawable.common_light_back_dark : R.drawable.common_light_back_light);
        holder.topTitleLine.setBackgroundResource(dark ? R.drawable.divider_10_dark : R.drawable.divider_10_light);
        holder.bottomLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.titleText.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));

        // The divider above a row is hidden only on the first row. The header branch below may
        // hide it again for the row that starts the second section.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        // selectedIndex is the position where the latest comments start after the wonderful ones
        if (selectedIndex == 0) {
            if (position == 0) {
                holder.topTitleLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(context.getString(R.string.latest_comment));
            } else {
                holder.topTitleLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            holder.topTitleLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(context.getString(R.string.wonderful_comment));
        } else if (selectedIndex == position && selectedIndex < data.size()) {
            holder.topTitleLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.GONE);
            holder.titleText.setText(context.getString(R.string.latest_comment));
        } else {
            holder.topTitleLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
        }

        // Liked state is looked up only when a user id is stored, and otherwise the row shows the
        // plain icon. A comment counts as liked when its discussId, as a string, is in
        // PersonalPre.getCommentLikeList(). setSelected drives the gray_red colour state list
        // applied above.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonalPre.getCommentLikeList().contains(String.valueOf(dto.getDiscussId()))) {
                holder.likeNum.setSelected(true);
                holder.likeNum.setCompoundDrawables(likeSelectedDrawable, null, null, null);
            } else {
                holder.likeNum.setSelected(false);
                holder.likeNum.setCompoundDrawables(likeDrawable, null, null, null);
            }
        } else {
            holder.likeNum.setSelected(false);
            holder.likeNum.setCompoundDrawables(likeDrawable, null, null, null);
        }

        holder.name.setText(dto.getNickName());
        holder.time.setText(DateStampUtils.getDiffTime(dto.getTime()));
        holder.content.setText(dto.getCommentContent());

        // A null or empty reply list hides the whole quote block. Otherwise the first replies, up
        // to three, fill replyOne to replyThree.
        if (dto.getReplyContent() == null || dto.getReplyContent().isEmpty()) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyLayout.setBackgroundResource(dark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
            // allReply depends on the reported reply count, not on the list size. With
            // getReplyCount() 5 and three list items, the link shows.
            if (dto.getReplyCount() > 3) {
                holder.allReply.setVisibility(View.VISIBLE);
            } else {
                holder.allReply.setVisibility(View.GONE);
            }

            // Each preview is the nickname plus a full-width colon coloured with quote_color,
            // followed by the reply text appended unstyled. The span covers only the name because
            // it is set before the append. Elements are cast to IdeaReplyDto when read.
            SpannableString spannableString = new SpannableString(((IdeaReplyDto) dto.getReplyContent().get(0)).getNickName() + "：");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.quote_color)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.replyOne.setText(spannableString);
            holder.replyOne.append(((IdeaReplyDto) dto.getReplyContent().get(0)).getContent());
            // A deeper preview shows only when the list holds that many items and is hidden
            // otherwise, so a recycled holder drops old previews. One reply hides the second and
            // third previews, and two replies hide the third.
            if (dto.getReplyContent().size() > 1) {
                holder.replyTwo.setVisibility(View.VISIBLE);
                SpannableString secondName = new SpannableString(((IdeaReplyDto) dto.getReplyContent().get(1)).getNickName() + "：");
                secondName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.quote_color)), 0, secondName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyTwo.setText(secondName);
                holder.replyTwo.append(((IdeaReplyDto) dto.getReplyContent().get(1)).getContent());
                if (dto.getReplyContent().size() > 2) {
                    holder.replyThree.setVisibility(View.VISIBLE);

                    SpannableString thirdName = new SpannableString(((IdeaReplyDto) dto.getReplyContent().get(2)).getNickName() + "：");
                    thirdName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.quote_color)), 0, thirdName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.replyThree.setText(thirdName);
                    holder.replyThree.append(((IdeaReplyDto) dto.getReplyContent().get(2)).getContent());
                } else {
                    holder.replyThree.setVisibility(View.GONE);
                }
            } else {
                holder.replyTwo.setVisibility(View.GONE);
                holder.replyThree.setVisibility(View.GONE);
            }
        }

        // The like count is shown as a plain integer.
        holder.likeNum.setText(String.valueOf(dto.getPraiserCount()));
        // Each listener captures the position at bind time. The callback also receives the tapped
        // view's id, so one OnViewClickListener can tell the five targets apart.
        holder.replyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        holder.allReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        holder.likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // layout params still come from the parent.
        View view = inflater.inflate(R.layout.item_idea_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Changing the split point rebinds all rows through notifyDataSetChanged, because both the old
     * header row and the new one must be redrawn.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.comment_avatar)
        public ImageView avatar;
        @ViewInject(R.id.comment_name)
        public TextView name;
        @ViewInject(R.id.comment_time)
        public TextView time;
        @ViewInject(R.id.comment_content)
        public TextView content;
        @ViewInject(R.id.idea_comment_reply)
        public LinearLayout replyLayout;
        @ViewInject(R.id.reply_one)
        public TextView replyOne;
        @ViewInject(R.id.reply_two)
        public TextView replyTwo;
        @ViewInject(R.id.reply_three)
        public TextView replyThree;
        @ViewInject(R.id.reply_comment)
        public TextView replyComment;
        @ViewInject(R.id.comment_like_num)
        public TextView likeNum;
        @ViewInject(R.id.all_reply)
        public TextView allReply;
        @ViewInject(R.id.top_line)
        public View topLine;
        @ViewInject(R.id.all_container)
        public LinearLayout allContainer;
        @ViewInject(R.id.top_title_line)
        public View topTitleLine;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;
        @ViewInject(R.id.title_text)
        public TextView titleText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
