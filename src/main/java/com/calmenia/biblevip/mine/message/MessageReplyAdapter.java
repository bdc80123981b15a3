/*
 * Binds reply records into rows of a RecyclerView: each row gets the author's round avatar,
 * nickname, a relative time and the reply text, with a coloured "@name" prefix when the reply is
 * aimed at someone. Colours and backgrounds are picked per row from the dark-mode flag in
 * PersonPre, and a tag is shown only on replies whose user id matches the stored user id. Taps on
 * the avatar, reply and delete views all go to the single OnViewClickListener as a view id plus
 * the row position, so the screen that owns the adapter tells the actions apart by id.
 */
package com.calmenia.biblevip.mine.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageReplyAdapter extends BaseAdapter<IdeaReplyDto> {
    public LayoutInflater inflater;

    /**
     * Receives every row click; it must be set through setViewClickListener before any row is
     * tapped, because the click handlers call it without a check.
     */
    public OnViewClickListener viewClickListener;


    /**
     * The inflater is made once here from the given context and reused for every row created in
     * onCreateItemViewHolder.
     */
    public MessageReplyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        MessageReplyAdapter.ViewHolder viewHolder = (MessageReplyAdapter.ViewHolder) holder;
        GlideHelper.showCircleUserAvatar(data.get(position).getAvatar(), viewHolder.avatar);
        viewHolder.name.setText(data.get(position).getNickName());
        viewHolder.time.setText(DateStampUtils.getDiffTime(data.get(position).getTime()));

        // With no target name the content is shown as is; otherwise the text is built as mention,
        // space, content.
        if (TextUtils.isEmpty(data.get(position).getName())) {
            viewHolder.content.setText(data.get(position).getContent());
        } else {
            // For a name "Ann" and content "hi" the view ends up showing "@Ann hi", with only
            // "@Ann" coloured. The span is SPAN_EXCLUSIVE_EXCLUSIVE, so the appended text does not
            // take on the colour.
            SpannableString spannableString = new SpannableString("@" + data.get(position).getName());
            spannableString.setSpan(new ForegroundColorSpan(0xFFFFA00B), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.content.setText(spannableString);
            viewHolder.content.append(" ");
            viewHolder.content.append(data.get(position).getContent());
        }

        if (data.get(position).getUserId().equals(PersonPre.getUserID())) {
            viewHolder.tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }

        // Each colour and background is set again on every bind, so a recycled row never keeps the
        // theme of the row it showed before.
        viewHolder.name.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        viewHolder.time.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.deleteReply.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        viewHolder.content.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        viewHolder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        // The listener captures the position passed to this bind, so it reports the row's index as
        // of its last bind, together with the id of the tapped view.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        viewHolder.deleteReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        viewHolder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        // The divider above a row is hidden only for the first row. It must be set in both
        // branches because holders are recycled between positions.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.GONE);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_message_reply, parent, false);
        return new MessageReplyAdapter.ViewHolder(v);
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
        public LinearLayout allContainer;
        @ViewInject(R.id.reply_reply)
        public TextView reply;
        @ViewInject(R.id.delete_reply)
        public TextView deleteReply;
        @ViewInject(R.id.reply_tag)
        public TextView tag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // xUtils fills each @ViewInject field by looking up its id inside this row's view, so
            // the row layout must contain every listed id.
            x.view().inject(this, itemView);
        }

    }

    /**
     * Replaces any earlier listener. Rows bound before the call pick up the new one on their next
     * tap, because the handlers read the field at click time.
     */
    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

}
