/*
 * Binds IdeaReplyDto items to item_idea_reply rows that show a circular avatar, nickname, time
 * formatted as month-day hour:minute, and reply text. Theme colours and backgrounds come from
 * PersonPre.getDark() on each bind, so rows rebound after a theme change pick up the new look.
 * Only the avatar is tappable. Its tap reaches the OnViewClickListener set through
 * setViewClickListener, together with the view id and row position, so that listener must be set
 * before rows are tapped.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaReplyAdapter extends BaseAdapter<IdeaReplyDto> {
    public LayoutInflater inflater;
    public OnViewClickListener viewClickListener;

    public IdeaReplyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        GlideHelper.showCircleUserAvatar(data.get(position).getAvatar(), holder.avatar);
        holder.name.setText(data.get(position).getNickName());
        // Shows an absolute MM-dd HH:mm time through formatUnixTime1, not the getDiffTime text
        // used by the other two adapters.
        holder.time.setText(DateStampUtils.formatUnixTime1(data.get(position).getTime(), "MM-dd HH:mm"));
        holder.content.setText(data.get(position).getContent());
        holder.name.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.time.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.content.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // The row background is the common_item_back pair, not the common_light_back pair that the
        // other idea adapters use.
        holder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time.
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        // The divider above a row is hidden only for the first row. Both branches set visibility
        // so that a recycled holder is reset either way.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_idea_reply, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.reply_avatar)
        public ImageView avatar;
        @ViewInject(R.id.reply_name)
        public TextView name;
        @ViewInject(R.id.reply_time)
        public TextView time;
        @ViewInject(R.id.reply_content)
        public TextView content;
        @ViewInject(R.id.top_line)
        public View topLine;
        @ViewInject(R.id.all_container)
        public FrameLayout allContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
