/*
 * Builds the rows of a verse-choosing list for one book and chapter. Row 0 is a bold heading, the
 * last row stands for the whole chapter, and the rows between show their own position as the verse
 * number. Rows are recycled through a ViewHolder kept in the view tag. Colors follow the dark-mode
 * and style-color settings. When the host is HomeCatalogClassicActivity, rows also follow its
 * multi-select mode, the chosen verses it holds for this book and chapter, and its single selected
 * verse id.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CommonChooseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CatalogTwoVerseAdapter extends BaseListAdapter<Integer> {

    public LayoutInflater inflater;
    /**
     * Counts the heading and whole-chapter rows too, so verses run from 1 to verseCount-2. For
     * example, 32 gives verses 1 to 30 and a whole-chapter row at 31.
     */
    public int verseCount;
    public int bookIndex;
    public int chapterIndex;

    public CatalogTwoVerseAdapter(Context mContext, int verseCount,int bookIndex,int chapterIndex) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.verseCount = verseCount;
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getCount() {
        return verseCount;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        ViewHolder viewHolder = null;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_catalog_two_verse, viewGroup, false);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        if (i==0){
            viewHolder.verseText.setText(R.string.verse_choose);
            viewHolder.verseText.setTypeface(Typeface.DEFAULT_BOLD);
        }else {
            if (i==verseCount-1){
                viewHolder.verseText.setText(R.string.whole_chapter);
            }else {
                viewHolder.verseText.setText(String.valueOf(i));
            }
            viewHolder.verseText.setTypeface(Typeface.DEFAULT);
        }
        // A recycled row keeps its old visibility and selection, so both are reset before this
        // row's state is applied.
        viewHolder.layoutBody.setVisibility(View.VISIBLE);
        viewHolder.verseText.setSelected(false);
        if (mContext instanceof HomeCatalogClassicActivity) {
            CommonChooseDto selectDto = ((HomeCatalogClassicActivity) mContext).getMultiAdapter().findChooseDto(bookIndex, chapterIndex);
            if (i==0){
                viewHolder.verseText.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : UIUtils.getResId(mContext,"catalog_item_select_" + PersonPre.getStyleColor()));
                viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }else {
                if (((HomeCatalogClassicActivity) mContext).isMultiMode()) {
                    viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : UIUtils.getColorId(mContext,"bible_color_" + PersonPre.getStyleColor())));
                    // The default background is used when there is no record for this chapter, or
                    // its verse list lacks this row's number. A record with a null verse list, or
                    // one containing the number, gets the highlight color.
                    if (selectDto == null || selectDto.getVerses() != null && !selectDto.getVerses().contains(i)) {
                        viewHolder.verseText.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : UIUtils.getResId(mContext,"catalog_item_select_" + PersonPre.getStyleColor()));
                    } else {
                        viewHolder.verseText.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_light : UIUtils.getColorId(mContext,"bible_light_color_" + PersonPre.getStyleColor())));
                    }
                    // If every single verse is chosen, the list holds verseCount-2 entries and the
                    // whole-chapter row is hidden. With 32 rows, that happens at 30 chosen verses.
                    if (i == verseCount - 1){
                        if (selectDto!=null && selectDto.getVerses()!=null && selectDto.getVerses().size()==verseCount-2){
                            viewHolder.layoutBody.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.verseText.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : UIUtils.getResId(mContext,"catalog_item_select_" + PersonPre.getStyleColor()));
                    // The color state list lets the selected state set below change the text
                    // color. The branch just below replaces it with a flat color.
                    viewHolder.verseText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext,"tab_text_color_" + PersonPre.getStyleColor())));

                    // A value of -1 means no verse is selected, so every row gets the plain accent
                    // color. Otherwise only the row whose position equals the id is marked
                    // selected.
                    if (((HomeCatalogClassicActivity) mContext).getSelectedVerseId() == -1) {
                        viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : UIUtils.getColorId(mContext,"bible_color_" + PersonPre.getStyleColor())));
                        viewHolder.verseText.setSelected(false);
                    } else {
                        if (((HomeCatalogClassicActivity) mContext).getSelectedVerseId() == i) {
                            viewHolder.verseText.setSelected(true);
                        } else {
                            viewHolder.verseText.setSelected(false);
                        }
                    }
                }
            }
        }
        // The bottom divider of every row is set transparent.
        viewHolder.bottomLine.setBackgroundResource(R.color.transparent);
        return itemView;
    }

    public class ViewHolder {
        @ViewInject(R.id.verse_text)
        public TextView verseText;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;
        @ViewInject(R.id.layout_body)
        public FrameLayout layoutBody;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
