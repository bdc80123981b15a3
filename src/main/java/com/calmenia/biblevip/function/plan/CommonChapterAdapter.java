/*
 * Fills the chapter grid shown under a selected book in the catalog, one cell per CatalogVerseDto,
 * labeled with the chapter id or, for id 0, the introduction string. Each cell draws a right and a
 * bottom divider, and the last column, the last item and the cells with nothing below them drop
 * theirs. Its column count must match the one the grid is given.
 */
package com.calmenia.biblevip.function.plan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonChapterAdapter extends BaseListAdapter<CatalogVerseDto> {
    public LayoutInflater inflater;
    public int columnCount = 0;
    public CommonChapterAdapter(Activity context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Mirrors the 7-or-5 column choice made for the GridView, so the divider math below works
        // on the same layout.
        columnCount = JudgeUtils.isPad(mContext)?7:5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled cells reuse the holder stored in the view tag; only new cells are inflated and
        // injected.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_note_catalog_verse, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.noteChapter.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        // Id 0 is shown as the introduction label; any other id is printed as its number.
        viewHolder.noteChapter.setText(mDataList.get(position).getId()==0 ? mContext.getString(R.string.introduce):String.valueOf(mDataList.get(position).getId()));
        viewHolder.noteChapter.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:R.drawable.catalog_item_select_light);
        viewHolder.rightLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
        viewHolder.bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
        viewHolder.rightLine.setVisibility(getRightLineVisibility(position));
        viewHolder.bottomLine.setVisibility(getBottomLineVisibility(position));
        return convertView;
    }

    // Items in the last grid row have no bottom line
    public final int getBottomLineVisibility(int position) {
        // Only items that have a full row after them keep the line: with 12 items and 5 columns,
        // positions 0 to 6 show it and 7 to 11 hide it.
        if (position < mDataList.size() - columnCount) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    // The last column and the last item have no right line
    public final int getRightLineVisibility(int position) {
        // With 12 items and 5 columns, positions 4 and 9 end a row and 11 is the last item, so
        // those three hide the right line.
        if ((position + 1) % columnCount == 0) {
            return View.GONE;
        } else if (position + 1 == mDataList.size()) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    public class ViewHolder {
        @ViewInject(R.id.note_chapter)
        public TextView noteChapter;
        @ViewInject(R.id.right_line)
        public View rightLine;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
            // The new cell's views are also handed to the changeskin SkinManager, after the fields
            // are injected.
            SkinManager.getInstance().injectSkin(view);
        }
    }

}
