/*
 * Binds the user's collected items into a single card layout. An item of type 0 is an idea: it
 * shows a scripture quote built from book name, chapter, verses and Bible name, plus a blue tag.
 * Every other type is a question-and-answer item with a green tag and no quote. The
 * theme-dependent colours and backgrounds are reapplied on each bind from PersonPre.getDark(). The
 * tag colours are fixed ARGB values in both themes.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.dto.MyCollectDto;

import java.util.Arrays;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCollectAdapter extends BaseAdapter<MyCollectDto> {

    public LayoutInflater inflater;
    public Gson gson;

    public MyCollectAdapter(Context context) {
        this.context = context;
        gson = new Gson();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_collect, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.collectContent.setText(data.get(position).getContent());
        viewHolder.collectContent.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Only type 0 counts as an idea; any other value, including unknown ones, takes the Q&A
        // branch.
        if (data.get(position).getType() == 0) {
            viewHolder.collectBible.setVisibility(View.VISIBLE);
            viewHolder.collectBible.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            viewHolder.collectBible.setBackgroundResource(PersonPre.getDark() ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
            // For book "John", chapter 3 and verses "[16]", the quote reads "John 3", then the
            // formatVerses text joined directly to the chapter, then a space and the
            // from_this_bible string filled with the Bible name.
            String quote = String.format("%s %s%s %s",
                    data.get(position).getBookName(),
                    String.valueOf(data.get(position).getChapterId()),
                    formatVerses(data.get(position).getVerses()),
                    context.getString(R.string.from_this_bible, data.get(position).getBibleName()));
            viewHolder.collectBible.setText(quote);
            viewHolder.collectTag.setBackgroundResource(R.drawable.exchange_idea_back);

            // Fixed colours, so the tag looks the same in dark and light themes.
            viewHolder.collectTag.setTextColor(0xFF3E9DFF);
            viewHolder.collectTag.setText(context.getString(R.string.idea));
        } else {
            viewHolder.collectBible.setVisibility(View.GONE);
            viewHolder.collectTag.setBackgroundResource(R.drawable.exchange_question_back);
            viewHolder.collectTag.setText(context.getString(R.string.q_and_a));
            viewHolder.collectTag.setTextColor(0xFF01B35D);
        }
        GlideHelper.showCircleUserAvatar(data.get(position).getAvatar(), viewHolder.collectAvatar);
        // Footer text is the nickname, a space, and the time formatted with the pattern yyyy/MM/dd
        // HH:mm.
        viewHolder.collectUserInfo.setText(String.format("%s %s", data.get(position).getNickName()
                , DateStampUtils.formatUnixTime1(data.get(position).getTime(), "yyyy/MM/dd HH:mm")));
        viewHolder.collectUserInfo.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
    }

    /**
     * Parses the verses field as a JSON integer array, for example "[1,2,3]" into {1,2,3}, and
     * passes it as a list to TextChangeUtils.resetVerse. The leading colon makes the quote read
     * chapter:verses. On malformed JSON, or on null input (Gson returns null and Arrays.asList
     * then throws), it prints the error and returns "". The quote then shows only book and
     * chapter.
     */
    public final String formatVerses(String title) {
        try {
            Integer[] verses = gson.fromJson(title, Integer[].class);
            return ":" + TextChangeUtils.resetVerse(Arrays.asList(verses));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The fields are filled by xUtils injection in the constructor from item_my_collect ids,
     * before any bind reads them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.collect_content)
        public TextView collectContent;
        @ViewInject(R.id.collect_bible)
        public TextView collectBible;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.collect_avatar)
        public ImageView collectAvatar;
        @ViewInject(R.id.collect_user_info)
        public TextView collectUserInfo;
        @ViewInject(R.id.collect_tag)
        public TextView collectTag;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
