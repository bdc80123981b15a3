/*
 * Binds feedback summaries to rows that show the content, the formatted time and the reply status.
 * A row with status 1 shows an answered label followed by a reply chosen by getReplyMessage; any
 * other row shows a waiting label. Colors and background are chosen on each bind from the
 * dark-mode setting. ViewHolder looks up the row views through xUtils injection.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.FeedbackDataDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFeedbackAdapter extends BaseAdapter<FeedbackDataDto> {

    public LayoutInflater inflater;

    /**
     * Stores the context in the inherited field, which the bind method uses for strings, colors
     * and resources.
     */
    public MyFeedbackAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.contentText.setText(data.get(position).getContent());
        viewHolder.timeText.setText(DateStampUtils.formatUnixTime1(data.get(position).getFeedTime()));
        // Only status 1 counts as answered; any other value shows the waiting label.
        viewHolder.replyText.setText(data.get(position).getStatus() == 1 ?
                context.getString(R.string.already_answer) + getReplyMessage(data.get(position).getBody()) :
                context.getString(R.string.ready_to_reply));
        // Text colors and the background are set on every bind, because a recycled holder keeps
        // whatever the previous row or theme left on it.
        if (data.get(position).getStatus() == 1) {
            viewHolder.replyText.setTextColor(context.getResources().getColor(R.color.text_agree));
        } else {
            viewHolder.replyText.setTextColor(context.getResources().
                    getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        }
        viewHolder.contentText.setTextColor(context.getResources().
                getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.timeText.setTextColor(context.getResources().
                getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.container.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_my_feed, parent, false);
        return new ViewHolder(itemView);
    }

    // Prefers the first message with from == 1, else the last message
    public final String getReplyMessage(List<FeedBodyDto> data) {
        // An empty list gives an empty string, so an answered row then shows just the answered
        // label.
        if (data.isEmpty()) {
            return "";
        }
        for (FeedBodyDto dto : data) {
            if (dto.getFrom() == 1) {
                return dto.getMsg();
            }
        }
        // When no entry has from == 1, the last message is used. For example, with three entries
        // all from 0, the third entry's message is returned.
        return data.get(data.size() - 1).getMsg();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.feed_text)
        public TextView contentText;

        @ViewInject(R.id.feed_back)
        public TextView replyText;

        @ViewInject(R.id.feed_time)
        public TextView timeText;

        @ViewInject(R.id.feed_container)
        public LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; they stay null until this call runs.
            x.view().inject(this, itemView);
        }
    }
}
