/*
 * Binds IdeaAllDto items into RecyclerView rows of item_person_page. Each row shows the author,
 * the text, a Bible reference with the referenced verse texts, and collect, comment and like
 * counts. The constructor reads the theme flag once and prepares five bounded icon drawables that
 * every bind reuses. onBindItemViewHolder sets colors, avatar, name, texts and counts, and marks
 * like and collect state from stored lists. It then calls getChapterName, and getVerseNotes, which
 * reads verse text through BibleReadDao. Taps reach the click listener as codes 0 to 3 with the
 * row position, so setClickListener must be called first; setDataListener can optionally override
 * the shown name.
 */
package com.calmenia.biblevip.exchange.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonIdeaPageAdapter extends BaseAdapter<IdeaAllDto> {

    public OnViewClickListener clickListener;
    public LayoutInflater inflater;
    /**
     * Queried by getVerseNotes on each bind of a row that has verses.
     */
    public BibleReadDao bibleReadDao;
    public Drawable likeSelectedDrawable;
    public Drawable collectDrawable;
    public Drawable collectSelectedDrawable;
    public Drawable likeDrawable;
    public Drawable commentDrawable;
    /**
     * Read once here and used for the icons and some colors, while other colors in
     * onBindItemViewHolder reread PersonPre.getDark() on every bind.
     */
    public boolean dark;
    /**
     * Optional; when it is null or returns an empty name, the item's nickname is shown.
     */
    public OnDataListener dataListener;

    public PersonIdeaPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        bibleReadDao = new BibleReadDao();

        this.dark = PersonPre.getDark();

        likeSelectedDrawable = ContextCompat.getDrawable(context, dark ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        collectDrawable = ContextCompat.getDrawable(context, dark ? R.drawable.interactive_collect_dark : R.drawable.interactive_collect_light);
        collectSelectedDrawable = ContextCompat.getDrawable(context, dark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
        likeDrawable = ContextCompat.getDrawable(context, dark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        commentDrawable = ContextCompat.getDrawable(context, dark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);

        // setCompoundDrawables draws with a drawable's existing bounds, so each icon gets bounds
        // of its minimum size here; without them the icons would be drawn with zero size. These
        // instances are shared by all rows.
        likeSelectedDrawable.setBounds(0, 0, likeSelectedDrawable.getMinimumWidth(), likeSelectedDrawable.getMinimumHeight());
        collectDrawable.setBounds(0, 0, collectDrawable.getMinimumWidth(), collectDrawable.getMinimumHeight());
        collectSelectedDrawable.setBounds(0, 0, collectSelectedDrawable.getMinimumWidth(), collectSelectedDrawable.getMinimumHeight());
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_person_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PageHolder pageHolder = (PageHolder) viewHolder;
        IdeaAllDto ideaAllDto = data.get(position);
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);

        pageHolder.name.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.time.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        pageHolder.mainText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        pageHolder.otherTitle.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.otherBible.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.commentNum.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // A ColorStateList is used so that setSelected further down can switch the like and
        // collect count text colors.
        pageHolder.goodNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        pageHolder.collectNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        // Default verse-text color; it is replaced in the verse branch whenever verse text is
        // shown.
        pageHolder.otherContent.setTextColor(ContextCompat.getColor(context, dark ? R.color.other_text_color_dark : R.color.other_text_color_light));

        pageHolder.commentNum.setCompoundDrawables(commentDrawable, null, null, null);

        String avatarPath = ideaAllDto.getAvatar();
        // When the avatar URL is empty, NumSetUtils supplies an icon derived from the user ID.
        if (TextUtils.isEmpty(avatarPath)) {
            avatarPath = NumSetUtils.getUserIcon(ideaAllDto.getUserId());
        }
        GlideHelper.showCircleUserAvatar(avatarPath, pageHolder.avatar);

        // A name supplied by the listener takes precedence over the item's nickname
        if (dataListener != null && !TextUtils.isEmpty(dataListener.getDisplayName())) {
            pageHolder.name.setText(dataListener.getDisplayName());
        } else {
            pageHolder.name.setText(ideaAllDto.getNickName());
        }

        pageHolder.otherTitle.setVisibility(View.VISIBLE);
        pageHolder.otherBible.setVisibility(View.VISIBLE);
        pageHolder.otherContainer.setVisibility(View.VISIBLE);
        pageHolder.otherContainer.setBackgroundResource(dark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);

        pageHolder.time.setText(DateStampUtils.formatUnixTime1(ideaAllDto.getTime(), "yyyy/MM/dd HH:mm"));
        pageHolder.mainText.setText(ideaAllDto.getContent());


        // The title becomes the book name followed by the chapter label, for example the book name
        // and the introduce string for chapter 0; verse numbers may be appended below.
        pageHolder.otherTitle.setText(String.format("%s %s", ideaAllDto.getBookName(), getChapterName(ideaAllDto.getChapterId())));
        pageHolder.centerLine.setVisibility(View.VISIBLE);
        pageHolder.centerLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        pageHolder.otherBible.setText(String.format("来源：《%s》 圣经", ideaAllDto.getBibleName()));

        pageHolder.collectNum.setText(String.valueOf(ideaAllDto.getFavourCount()));
        pageHolder.commentNum.setText(String.valueOf(ideaAllDto.getCommentCount()));
        pageHolder.goodNum.setText(String.valueOf(ideaAllDto.getPraiserCount()));

        // Like and collect marks apply only when the user ID is non-empty; otherwise both are
        // shown unselected. Every branch sets both the selected state and the icon, because a
        // recycled holder keeps the previous row's values.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // The stored lists hold thinkId values as strings, so the ID is converted before the
            // lookup.
            if (PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaAllDto.getThinkId()))) {
                pageHolder.goodNum.setSelected(true);
                pageHolder.goodNum.setCompoundDrawables(likeSelectedDrawable, null, null, null);
            } else {
                pageHolder.goodNum.setSelected(false);
                pageHolder.goodNum.setCompoundDrawables(likeDrawable, null, null, null);
            }
            if (PersonalPre.getIdeaCollectList().contains(String.valueOf(ideaAllDto.getThinkId()))) {
                pageHolder.collectNum.setSelected(true);
                pageHolder.collectNum.setCompoundDrawables(collectSelectedDrawable, null, null, null);
            } else {
                pageHolder.collectNum.setSelected(false);
                pageHolder.collectNum.setCompoundDrawables(collectDrawable, null, null, null);
            }
        } else {
            pageHolder.goodNum.setSelected(false);
            pageHolder.goodNum.setCompoundDrawables(likeDrawable, null, null, null);
            pageHolder.collectNum.setSelected(false);
            pageHolder.collectNum.setCompoundDrawables(collectDrawable, null, null, null);
        }

        // With no verses, the title keeps only book and chapter and the verse text is hidden.
        if (ideaAllDto.getVerses() == null || ideaAllDto.getVerses().isEmpty()) {
            pageHolder.otherContent.setVisibility(View.GONE);
        } else {
            // The earlier setText on this bind reset the title, so the appended verse label does
            // not accumulate when the holder is reused.
            pageHolder.otherTitle.append(" " + TextChangeUtils.resetVerse(ideaAllDto.getVerses()));
            // Reads the same item again through data.get(position), passing its Bible, book,
            // chapter and verse list.
            String content = getVerseNotes(data.get(position).getBibleId()
                    , data.get(position).getBookId(), data.get(position).getChapterId(), data.get(position).getVerses());
            // An empty result, such as when the store returns no verses, hides the block instead
            // of showing an empty box.
            if (TextUtils.isEmpty(content)) {
                pageHolder.otherContent.setVisibility(View.GONE);
            } else {
                pageHolder.otherContent.setVisibility(View.VISIBLE);
                pageHolder.otherContent.setText(content);
                pageHolder.otherContent.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }
        }
        // Click codes are 0 for the collect count, 1 for the comment count, 2 for the like count
        // and 3 for anywhere on the row; each sends the position captured at bind time.
        pageHolder.collectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onViewClick(0,position);
            }
        });
        pageHolder.commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onViewClick(1,position);
            }
        });
        pageHolder.goodNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onViewClick(2,position);
            }
        });
        pageHolder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onViewClick(3,position);
            }
        });
    }

    /**
     * Holder for the same row layout as the answer rows, with the Bible title, source and count
     * views added; the constructor fills the fields through x.view().inject.
     */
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
        @ViewInject(R.id.other_title)
        public TextView otherTitle;
        @ViewInject(R.id.other_content)
        public TextView otherContent;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.other_bible)
        public TextView otherBible;
        @ViewInject(R.id.collect_num)
        public TextView collectNum;
        @ViewInject(R.id.comment_num)
        public TextView commentNum;
        @ViewInject(R.id.good_num)
        public TextView goodNum;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(PageHolder.this, itemView);
        }
    }

    /**
     * Returns the introduce string for chapter 0; otherwise it applies the chapter_name format to
     * the number, so 12 yields that format filled with 12.
     */
    public final String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return context.getString(R.string.introduce);
        }
        return context.getString(R.string.chapter_name, chapterId);
    }

    /**
     * Concatenates each returned verse as its id, a period and its text, with no separator, so
     * verse 3 "A" and verse 4 "B" give "3.A4.B"; an empty list yields an empty string. Book and
     * chapter are passed to the DAO as strings.
     */
    public final String getVerseNotes(String bibleShortName, int bookId, int chapterId, List<Integer> verseId) {
        List<VersesDto> verseContent =
                bibleReadDao.getNoteVerseData(bibleShortName, String.valueOf(bookId), String.valueOf(chapterId), verseId);
        String content = "";
        for (VersesDto verse : verseContent) {
            content += String.valueOf(verse.getId());
            content += ".";
            content += verse.getContent();
        }
        return content;
    }

    /**
     * The name is applied at bind time, so rows that are already bound keep their old name until
     * they are rebound.
     */
    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
