/*
 * Binds a list of AnswerDto items into RecyclerView rows built from the item_person_page layout,
 * showing each reply together with the text it quotes. onCreateItemViewHolder inflates the row,
 * and PageHolder lets xUtils inject its views. onBindItemViewHolder then fills names, two
 * formatted timestamps, texts and theme colors for one position. The data list and context are
 * inherited from BaseAdapter. setClickListener must be called before any row is tapped, because
 * the tap handler calls the listener directly.
 */
package com.calmenia.biblevip.exchange.adapter;

import android.content.Context;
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
import com.calmenia.httplib.dto.exchange.AnswerDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonAnswerAdapter extends BaseAdapter<AnswerDto> {

    /**
     * Receives code 1 with the row position when a whole row is tapped.
     */
    public OnViewClickListener clickListener;
    public LayoutInflater inflater;
    /**
     * Dark-theme preference, read once so that rows keep the theme that was active when the
     * adapter was created; only the row background rereads the preference on every bind.
     */
    public boolean dark;

    public PersonAnswerAdapter(Context context) {
        this.context = context;
        dark = PersonPre.getDark();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_person_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageHolder pageHolder = (PageHolder) holder;
        AnswerDto ideaAllDto = data.get(position);
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        // Visibilities are set on every bind because holders are reused and can carry settings
        // from another row.
        pageHolder.otherContainer.setVisibility(View.VISIBLE);
        pageHolder.name.setText(ideaAllDto.getNickName());
        pageHolder.time.setText(DateStampUtils.formatUnixTime1(ideaAllDto.getDiscussTime(), "yyyy/MM/dd HH:mm"));
        pageHolder.mainText.setText(ideaAllDto.getCommentContent());
        pageHolder.otherContent.setText(ideaAllDto.getContent());
        // The shared layout also carries an action bar, which is hidden here, and a reply strip,
        // which is shown.
        pageHolder.doItContainer.setVisibility(View.GONE);
        pageHolder.answerContainer.setVisibility(View.VISIBLE);
        GlideHelper.showCircleUserAvatar(ideaAllDto.getAvatar(), pageHolder.avatar);
        pageHolder.answerName.setText(ideaAllDto.getDiscussNickName());
        pageHolder.centerLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // The setText above clears the previous value, so the appended reply time cannot pile up
        // on a recycled holder; the result is the discussing nickname, a space, then the formatted
        // time.
        pageHolder.answerName.append(" " + DateStampUtils.formatUnixTime1(ideaAllDto.getTime(), "yyyy/MM/dd HH:mm"));

        pageHolder.name.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.mainText.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));

        pageHolder.time.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_gray_dark : R.color.text_gray_light));

        pageHolder.otherContent.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        pageHolder.otherContainer.setBackgroundResource(dark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);

        pageHolder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured when this row was bound.
                clickListener.onViewClick(1, position);
            }
        });
    }

    public void setClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class PageHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_avatar)
        public ImageView avatar;
        @ViewInject(R.id.item_name)
        public TextView name;
        @ViewInject(R.id.item_time)
        public TextView time;
        @ViewInject(R.id.item_main_text)
        public TextView mainText;
        @ViewInject(R.id.other_container)
        public LinearLayout otherContainer;
        @ViewInject(R.id.other_content)
        public TextView otherContent;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.answer_container)
        public LinearLayout answerContainer;
        @ViewInject(R.id.answer_name)
        public TextView answerName;
        @ViewInject(R.id.do_it_container)
        public LinearLayout doItContainer;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(PageHolder.this, itemView);
        }
    }
}
