/*
 * Shows a book's chapters as rows of square numbered cells. Under the row holding the chosen
 * chapter it opens a panel with that chapter's statistics text and a grid of verse numbers. The
 * list counts rows rather than chapters, and getView maps each row and column back to a flat
 * chapter index. Tapping a cell stores that index in selectedPosition and rebinds every row.
 * Tapping a verse in the panel reports the chapter index and a 1-based verse number to
 * itemClickListener. Colors and backgrounds follow the dark-mode flag and style color read from
 * PersonPre.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.BibleVerseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.ChapterDto;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalChapterAdapter extends BaseListAdapter<ChapterDto> {

    /**
     * Must be assigned by the caller before the first getView, since no constructor here sets it.
     */
    public LayoutInflater inflater;
    /**
     * Number of chapter cells per row; it must be positive because getView takes the data size
     * modulo it.
     */
    public int itemsPerRow;//每行的长度
    /**
     * A negative value means no chapter is chosen, so no row shows the verse panel.
     */
    public int selectedPosition;//被选中的章节位置
    /**
     * Width and height in pixels of every chapter cell.
     */
    public int itemWidth;
    /**
     * Receives verse taps from the open panel; it must be set before the user can tap a verse.
     */
    public ItemInClick itemClickListener;

    /**
     * 通过名字获取Drawable的id
     *
     * @param name 资源文件名
     * @return 找到的id，找不到时为0
     */
    public final int getDrawableId(String name) {
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return id;
    }

    public interface ItemInClick {
        void onVerseClick(int chapterPosition, int verseNumber);
    }

    /**
     * Rebinds all rows, so the old row collapses and the row holding the new index opens its verse
     * panel.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mDataList != null) {
            // Counts rows, not chapters: 50 chapters at 6 per row gives ceil(8.33) = 9 rows.
            count = (int) Math.ceil(mDataList.size() / (double) itemsPerRow);
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row is full except a short last one, e.g. 50 chapters at 6 per row leaves row 8
        // with 50 % 6 = 2 cells. When the size is an exact multiple the test never passes, so no
        // row gets 0.
        int itemCount = ((position + 1) * itemsPerRow > mDataList.size()) ? mDataList.size() % itemsPerRow : itemsPerRow;

        //为布局添加子布局
        holder.chapterItemContainer.removeAllViews();
        if (holder.chapterItemContainer.getChildCount() < itemCount) {
            for (int i = 0; i < itemCount; i++) {
                final int column = i;
                TextView textView = new TextView(mContext);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                // When the first chapter has id 0 it is shown as the introduction label in smaller
                // text instead of its number.
                if (position == 0 && i == 0 && mDataList.get(position).getId() == 0) {
                    textView.setText(mContext.getString(R.string.introduce));
                    textView.setTextSize(14f);
                } else {
                    textView.setText(String.valueOf(mDataList.get(itemsPerRow * position + i).getId()));
                    textView.setTextSize(16f);
                }

                textView.setGravity(Gravity.CENTER); // 布局里居中
                textView.setTextColor(mContext.getResources().getColor(getTextColor()));
                textView.setBackgroundResource(getStrokeBackground());
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Maps the cell back to the flat list, e.g. row 2, column 3 at 6 per row
                        // selects item 15.
                        setSelectedPosition(itemsPerRow * position + column);
                    }
                });
                textView.setSelected(true);

                // 设置子view的布局参数，长宽均为itemWidth
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // Only cells before the last column get a 5dp right gap, so a full row ends flush;
                // the introduction cell is also nudged up 1dp with 1dp below.
                if (i < itemsPerRow - 1) {
                    if (position == 0 && i == 0 && mDataList.get(position).getId() == 0) {
                        viewParams.setMargins(0, DensityUtil.dip2px(-1f), DensityUtil.dip2px(5f), DensityUtil.dip2px(1f));
                    } else {
                        viewParams.setMargins(0, 0, DensityUtil.dip2px(5f), 0);
                    }
                }
                holder.chapterItemContainer.addView(textView, viewParams);// 添加到布局中
            }
        }

        // Integer division finds the row holding the selection, e.g. 15 / 6 = 2. The >= 0 test
        // keeps -1 from matching row 0, since -1 / 6 is 0.
        if (selectedPosition >= 0 && selectedPosition / itemsPerRow == position) {
            holder.verseContainer.setVisibility(View.VISIBLE);
            holder.verseContainer.setBackgroundResource(getEmptyBackground());
            // The statistics line is hidden when empty, but its text is still set.
            if (TextUtils.isEmpty(mDataList.get(selectedPosition).getStatistics())) {
                holder.verseIntro.setVisibility(View.GONE);
            } else {
                holder.verseIntro.setVisibility(View.VISIBLE);
            }
            holder.verseIntro.setText(mDataList.get(selectedPosition).getStatistics());
            holder.verseIntro.setTextColor(mContext.getResources().getColor(getTextColor()));

            // A fresh verse adapter is built on each bind of the selected row and sized from the
            // chapter's getVerses value.
            BibleVerseAdapter verseAdapter = new BibleVerseAdapter(mContext);
            // Pads get 10 verse columns, other devices 7.
            int numColumn = JudgeUtils.isPad(mContext) ? 10 : 7;
            holder.verseList.setNumColumns(numColumn);
            holder.verseList.setAdapter(verseAdapter);
            verseAdapter.setCount(mDataList.get(selectedPosition).getVerses());

            holder.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions start at 0, so position 4 reports verse 5 of the selected
                    // chapter.
                    itemClickListener.onVerseClick(selectedPosition, position + 1);
                }
            });


            for (int i = 0; i < itemCount; i++) {
                // The selected cell takes the user's style color; the other cells in its row get
                // the theme gray.
                if (selectedPosition == itemsPerRow * position + i) {
                    ((TextView) (holder.chapterItemContainer.getChildAt(i))).setTextColor(UIUtils.getStyleColor(mContext));
                } else {
                    ((TextView) (holder.chapterItemContainer.getChildAt(i))).setTextColor(mContext.getResources().getColor(getTextColor()));
                }
            }
        } else {
            // Rows without the selection collapse the panel and show all their cells in the theme
            // gray.
            holder.verseContainer.setVisibility(View.GONE);
            for (int i = 0; i < holder.chapterItemContainer.getChildCount(); i++) {
                ((TextView) (holder.chapterItemContainer.getChildAt(i))).setTextColor(mContext.getResources().getColor(getTextColor()));
            }
        }

        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.chapter_item_container)
        public LinearLayout chapterItemContainer;
        @ViewInject(R.id.verse_container)
        public LinearLayout verseContainer;
        @ViewInject(R.id.verse_intro)
        public TextView verseIntro;
        @ViewInject(R.id.verse_list)
        public GridView verseList;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }

    /**
     * Returns a color resource id, not a color value, so callers pass it through getColor.
     */
    public final int getTextColor() {
        if (PersonPre.getDark()) {
            return R.color.text_gray_dark;
        } else {
            return R.color.text_gray_light;
        }
    }

    public final int getStrokeBackground() {
        if (PersonPre.getDark()) {
            return R.drawable.text_stroke_dark;
        } else {
            return R.drawable.text_stroke_light;
        }
    }

    /**
     * In light mode the drawable is looked up by a name built from the user's style color; an
     * unknown name yields 0.
     */
    public final int getEmptyBackground() {
        if (PersonPre.getDark()) {
            return R.drawable.verse_empty_dark;
        } else {
            return getDrawableId("button_empty_" + PersonPre.getStyleColor());
        }
    }
}
