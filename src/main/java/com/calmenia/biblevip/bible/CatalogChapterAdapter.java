/*
 * Turns a JSON array of chapter entries for one book into list rows of columnCount chapter cells
 * each. The constructor parses and sorts the entries and may drop the introduction entry. getView
 * builds or reuses a row's TextViews, and when verse display is on and the selected chapter falls
 * in that row, it fills the row's GridView with a CatalogVerseAdapter. A tap on a chapter toggles
 * selectedTag, which getView reads back to mark the selected cell and to place the verse grid.
 * Taps go to ItemInClick or ItemOnClick depending on versesVisible, so the matching listener must
 * be set before the user taps.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 目录章节适配器
 */
public class CatalogChapterAdapter extends BaseListAdapter<Integer> {

    /**
     * Chapter entries in display order; index i sits in row i / columnCount at column i %
     * columnCount.
     */
    public List<CatalogVerseDto> verses = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * itemWidth is the screen width minus the constructor's padding, split evenly across
     * columnCount cells.
     */
    public int bookId, columnCount, itemWidth;
    public ItemInClick inClickListener;
    public ItemOnClick onClickListener;
    /**
     * Tag of the selected chapter cell in the form bookId%chapterId, or empty when nothing is
     * selected.
     */
    public String selectedTag = "";
    /**
     * When true, a chapter tap opens its verse grid inside the row instead of reporting the
     * chapter straight away.
     */
    public boolean versesVisible = false;
    // 额外多出的一格用于显示“全章”
    public int extraSlots = 1;

    /**
     * catalogDto is a JSON array of CatalogVerseDto and padding is in dp; on a 1080 px wide phone
     * at density 3 with padding 30, itemWidth is (1080 - 90) / 5 = 198 px.
     */
    public CatalogChapterAdapter(Context mContext, String catalogDto, int padding, int bookId) {
        Gson gson = new Gson();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.bookId = bookId;
        columnCount = JudgeUtils.isPad(mContext) ? 7 : 5;//设置是手机还是平板展示
        itemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(padding)) / columnCount;
        // If parsing throws, the exception is only printed and verses stays empty, so getCount
        // returns 0 and no rows are shown.
        try {
            verses.addAll(Arrays.asList(gson.fromJson(catalogDto, CatalogVerseDto[].class)));// Json转化目录数据
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sorts by CatalogVerseDto's own ordering; the index and row arithmetic in getView relies
        // on the sorted list running through consecutive ids.
        Collections.sort(verses);
        // The id 0 entry is dropped only when it comes first after sorting and the introduction is
        // turned off in preferences.
        if (!PersonPre.getIntroVisible() && !verses.isEmpty() && verses.get(0).getId() == 0) {
            verses.remove(0);
        }
        if (PersonPre.getVersesVisible()) {
            versesVisible = true;
        }
    }

    public void setInClickListener(ItemInClick inClickListener) {
        this.inClickListener = inClickListener;
    }

    public void setOnClickListener(ItemOnClick inClickListener) {
        this.onClickListener = inClickListener;
    }

    /**
     * Redraws all rows so the verse grid appears or disappears under the selected chapter.
     */
    public void setVersesVisible(boolean versesVisible) {
        this.versesVisible = versesVisible;
        notifyDataSetChanged();
    }

    /**
     * Counts rows, not chapters: 23 entries in 5 columns give ceil(4.6) = 5 rows.
     */
    @Override
    public int getCount() {
        if (verses != null) {
            return (int) Math.ceil((double) verses.size() / columnCount);
        } else {
            return 0;
        }
    }

    public final String chapterLabel(int id) {
        // 0 在本数据中一般表示“简介”，不是数字章
        return id == 0 ? mContext.getString(R.string.introduce) : String.valueOf(id);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_catalog_chapter, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a reused row also picks up the current dark or light divider.
        vh.chapterContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        vh.chapterContainer.setDividerDrawable(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.catalog_divider_dark : R.drawable.catalog_divider_light));
        // Full rows get columnCount cells and the last partial row gets the remainder; with 23
        // entries and 5 columns, row 4 has 23 < 25, so 23 % 5 = 3 cells, while an exact multiple
        // keeps columnCount.
        int count = verses.size() < (position + 1) * columnCount ? verses.size() % columnCount : columnCount;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, DensityUtil.dip2px(45));
        // Cells are built only for a new row or one holding fewer than count cells. A reused row
        // drops extra cells and has its text, tag and selection refreshed below.
        if (vh.chapterContainer.getChildCount() < count) {
            vh.chapterContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                TextView item = new TextView(mContext);
                // Unless dark mode is on, colour and background resources are looked up by name
                // from the current style colour.
                item.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_" + PersonPre.getStyleColor())));
                item.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_dialog_catalog_item_back : UIUtils.getResId(mContext, "catalog_item_select_" + PersonPre.getStyleColor()));
                item.setSingleLine(true);
                item.setTextSize(15);
                item.setGravity(Gravity.CENTER);
                item.setText(chapterLabel(verses.get(columnCount * position + i).getId()));
                // 标签格式：书卷id%章id
                item.setTag(bookId + "%" + verses.get(columnCount * position + i).getId());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected cell clears the selection; any other cell
                        // becomes selected.
                        if (selectedTag.equals(v.getTag())) {
                            selectedTag = "";
                        } else {
                            selectedTag = (String) v.getTag();
                        }
                        Log.e(CatalogChapterAdapter.this.toString(), "onClick: " + versesVisible);
                        if (!versesVisible) {
                            // Without the verse grid, the chapter id is reported at once with
                            // verse -1.
                            inClickListener.onInnerItemClick(Integer.parseInt(((String) v.getTag()).split("%")[1]), -1);
                        } else {
                            // With the verse grid on, the row holding the chapter is reported
                            // instead; ids start at 0 when the introduction is kept, else at 1, so
                            // chapter 7 in 5 columns without an introduction gives (7 - 1) / 5 =
                            // 1.
                            onClickListener.onItemClick2((Integer.parseInt(((String) v.getTag()).split("%")[1]) - (verses.get(0).getId() == 0 ? 0 : 1)) / columnCount);
                        }
                        // Redraws every row so the old selection clears and the verse grid moves
                        // to the new row.
                        notifyDataSetChanged();
                    }
                });
                if (selectedTag.equals(item.getTag())) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                item.setLayoutParams(param);
                vh.chapterContainer.addView(item);
            }
        } else {
            vh.chapterContainer.removeViews(count, vh.chapterContainer.getChildCount() - count);
            for (int i = 0; i < vh.chapterContainer.getChildCount(); i++) {
                TextView chapter = (TextView) vh.chapterContainer.getChildAt(i);
                chapter.setText(chapterLabel(verses.get(columnCount * position + i).getId()));
                // The click listener reads the tag at tap time, so refreshing the tag is enough to
                // point a reused cell at its new chapter.
                chapter.setTag(bookId + "%" + verses.get(columnCount * position + i).getId());
                if (selectedTag.equals(chapter.getTag())) {
                    chapter.setSelected(true);
                } else {
                    chapter.setSelected(false);
                }
            }
        }
        // First id of the list, used to turn a chapter id into a list index and a row.
        int indexChapter;
        if (!verses.isEmpty() && verses.get(0).getId() == 0) {
            indexChapter = 0;
        } else {
            indexChapter = 1;
        }
        // The verse grid shows only in the row that holds the selected chapter, and only while
        // verse display is on.
        if (versesVisible && !TextUtils.isEmpty(selectedTag) && position == (Integer.parseInt(selectedTag.split("%")[1]) - indexChapter) / columnCount) {
            vh.verseGrid.setVisibility(View.VISIBLE);
            vh.verseGrid.setNumColumns(JudgeUtils.isPad(mContext) ? 10 : 7);
            // The chapter is found at index id - indexChapter, and it gets its verse count plus
            // extraSlots cells, the extra last cell standing for the whole chapter.
            final CatalogVerseAdapter verseAdapter = new CatalogVerseAdapter(mContext, verses.get(Integer.parseInt(selectedTag.split("%")[1]) - indexChapter).getVerses() + extraSlots);
            vh.verseGrid.setAdapter(verseAdapter);
            vh.verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                    verseAdapter.setSelectedPosition(p);
                    // The last cell reports verse -2 for the whole chapter; any other cell p
                    // reports verse p + 1, so cell 0 is verse 1.
                    if (p == verseAdapter.getCount() - 1) {
                        inClickListener.onInnerItemClick(Integer.parseInt(selectedTag.split("%")[1]), -2);
                    } else {
                        inClickListener.onInnerItemClick(Integer.parseInt(selectedTag.split("%")[1]), p + 1);
                    }
                }
            });
        } else {
            vh.verseGrid.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * verseId is -1 for a chapter tap without the verse grid, -2 for the whole-chapter cell,
     * otherwise a 1-based verse number.
     */
    public interface ItemInClick {
        void onInnerItemClick(int chapterId, int verseId);
    }

    /**
     * Receives the index of the row that holds the tapped chapter.
     */
    public interface ItemOnClick {
        void onItemClick2(int position);
    }

    /**
     * Fields are filled by xUtils view injection from the row layout.
     */
    public class ViewHolder {
        @ViewInject(R.id.chapter_item_container)
        public LinearLayout chapterContainer;
        @ViewInject(R.id.verse_grid)
        public GridView verseGrid;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
