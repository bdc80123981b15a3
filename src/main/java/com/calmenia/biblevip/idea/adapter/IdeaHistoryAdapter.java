/*
 * Binds IdeaAllDto entries to item_idea_history rows. Each row shows the idea text and a
 * book-and-chapter heading, and may add quoted verse text read through BibleReadDao. It also shows
 * the source bible name, relative time, comment count and like count. The theme flag and the three
 * icons are read once in the constructor, so every bind uses the theme in force when the adapter
 * was built. getChapterLabel and getVersesText build the heading parts, and taps on the like and
 * comment counts reach the OnViewClickListener with the view id and row position.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaHistoryAdapter extends BaseAdapter<IdeaAllDto> {
    public LayoutInflater inflater;
    public OnViewClickListener viewClickListener;
    public BibleReadDao bibleReadDao;
    /**
     * Theme flag captured at construction; binds never re-read it.
     */
    public boolean dark;
    public Drawable likeSelectedDrawable, likeDrawable, commentDrawable;

    public IdeaHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dark = PersonPre.getDark();
        bibleReadDao = new BibleReadDao();
        likeSelectedDrawable = ContextCompat.getDrawable(this.context, dark ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        likeDrawable = ContextCompat.getDrawable(this.context, dark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        commentDrawable = ContextCompat.getDrawable(this.context, dark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        // Bounds are needed because the icons are applied with setCompoundDrawables, which draws
        // each drawable at its own bounds.
        likeSelectedDrawable.setBounds(0, 0, likeSelectedDrawable.getMinimumWidth(), likeSelectedDrawable.getMinimumHeight());
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.allContainer.setBackgroundResource(dark ? R.drawable.common_light_back_dark : R.drawable.common_light_back_light);
        holder.likeNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        holder.commentNum.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        holder.bibleName.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.bibleText.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.centerLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.bibleContainer.setBackgroundResource(dark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
        holder.time.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        holder.content.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        holder.content.setText(data.get(position).getContent());
        // The heading is the book name, a space and the chapter label, all at 14dp in the main
        // text colour. For example, chapter 3 gives the book name followed by the chapter_name
        // string formatted with 3.
        SpannableString ss = new SpannableString(data.get(position).getBookName() + " " + getChapterLabel(data.get(position).getChapterId()));
        AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(14, true);
        ss.setSpan(fontSize, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces any verse text appended to this recycled holder on an earlier bind.
        holder.bibleName.setText(ss);
        // Verse text is added only when hasBible finds the entry's bible and the entry lists at
        // least one verse. Otherwise the heading stays one line.
        if (bibleReadDao.hasBible(data.get(position).getBibleId()) && data.get(position).getVerses() != null && !data.get(position).getVerses().isEmpty()) {
            holder.bibleName.append("\n");
            // A second newline sized at 5dp gives a short gap between heading and verses instead
            // of a full blank line.
            SpannableString lineSs = new SpannableString("\n");
            lineSs.setSpan(new AbsoluteSizeSpan(5, true), 0, lineSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.bibleName.append(lineSs);
            holder.bibleName.append(getVersesText(data.get(position).getBibleId(), data.get(position).getBookId(), data.get(position).getChapterId(), data.get(position).getVerses()));
        }
        holder.bibleText.setText(String.format("来源：《%s》 圣经", data.get(position).getBibleName()));
        holder.time.setText(DateStampUtils.getDiffTime(data.get(position).getTime()));
        holder.commentNum.setText(String.valueOf(data.get(position).getCommentCount()));
        holder.commentNum.setCompoundDrawables(commentDrawable, null, null, null);
        // The like count passes through NumSetUtils.changeLargeNum, while the comment count above
        // is shown as a plain number.
        holder.likeNum.setText(NumSetUtils.changeLargeNum(data.get(position).getPraiserCount()));
        // Liked state needs a stored user id, and the entry's thinkId as a string must be in
        // PersonalPre.getIdeaLikeList(). Without a user id the row always shows the plain icon.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonalPre.getIdeaLikeList().contains(String.valueOf(data.get(position).getThinkId()))) {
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

        holder.likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });

        holder.commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(view.getId(), position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_idea_history, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Chapter id 0 maps to the introduce string, and any other id is formatted into chapter_name.
     */
    public final String getChapterLabel(int chapterId) {
        if (chapterId == 0) {
            return context.getString(R.string.introduce);
        } else {
            return context.getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * Loads the chosen verses through getNoteVerseData, passing the book and chapter as strings.
     * Each verse is joined as its id, a dot and its content, with no separator between verses, so
     * verses 1 and 2 give 1.text1 2.text2 run together. An empty result gives an empty string.
     */
    public final String getVersesText(String bibleId, int bookId, int chapterId, List<Integer> verses) {
        List<VersesDto> versesList = bibleReadDao.getNoteVerseData(bibleId, String.valueOf(bookId), String.valueOf(chapterId), verses);
        String content = "";
        for (VersesDto verse : versesList) {
            content = content + verse.getId();
            content = content + ".";
            content = content + verse.getContent();
        }
        return content;
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.idea_content)
        public TextView content;
        @ViewInject(R.id.idea_bible)
        public TextView bibleName;
        @ViewInject(R.id.idea_bible_all)
        public LinearLayout bibleContainer;
        @ViewInject(R.id.idea_bible_text)
        public TextView bibleText;
        @ViewInject(R.id.idea_time)
        public TextView time;
        @ViewInject(R.id.comment_num)
        public TextView commentNum;
        @ViewInject(R.id.like_num)
        public TextView likeNum;
        @ViewInject(R.id.all_container)
        public LinearLayout allContainer;
        @ViewInject(R.id.center_line)
        public View centerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


}
