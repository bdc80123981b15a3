/*
 * Supplies the cells of the verse grid shown under a selected chapter: verseCount cells, where the
 * first verseCount - 1 are verses numbered from 1 and the last is a whole-chapter cell.
 * CatalogChapterAdapter builds it with the chapter's verse count plus one and records the tapped
 * cell through setSelectedPosition. getView themes each cell from the current preferences and
 * hides the bottom line along the last row.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.TextFilterView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CatalogVerseAdapter extends BaseListAdapter<Integer> {

    public LayoutInflater inflater;
    /**
     * Uses the same 10 or 7 split as the numColumns that CatalogChapterAdapter sets on the grid;
     * getView needs it to find the last row.
     */
    public int columns;
    public int verseCount;
    /**
     * -1 means no cell is selected; only getView reads it, so a change shows once the cell is
     * drawn again.
     */
    public int selectedPosition = -1;

    public CatalogVerseAdapter(Context mContext, int verseCount) {
        this.mContext = mContext;
        columns = JudgeUtils.isPad(mContext) ? 10 : 7;//设置是手机还是平板展示
        inflater = LayoutInflater.from(mContext);
        this.verseCount = verseCount;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getCount() {
        return verseCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_home_verse, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The final cell is the extra whole-chapter slot; with 23 cells, positions 0 to 21 show
        // verses 1 to 22.
        if (position == getCount() - 1) {
            vh.verseText.setText(R.string.whole_chapter);
        } else {
            vh.verseText.setText(String.valueOf(position + 1));
        }
        // Colours and backgrounds are set on every bind so that reused cells follow the current
        // theme and style colour.
        vh.verseText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_" + PersonPre.getStyleColor())));
        vh.verseText.setFiltration(2);
        vh.verseText.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_dialog_catalog_item_back : UIUtils.getResId(mContext, "catalog_item_select_" + PersonPre.getStyleColor()));
        if (selectedPosition == position) {
            vh.verseText.setSelected(true);
        } else {
            vh.verseText.setSelected(false);
        }
        vh.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Cells whose row index equals (verseCount - 1) / columns lose their bottom line. With 23 cells
        // and 7 columns that is 22 / 7 = 3, so positions 21 and 22 hide it.
        if ((verseCount - 1) / columns == position / columns) {
            vh.bottomLine.setVisibility(View.GONE);
        } else {
            vh.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.verse_text)
        public TextFilterView verseText;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
