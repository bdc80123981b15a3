/*
 * Lists Bible books in rows of up to four, each row item being the list of books in that row, and
 * can open a chapter grid under the selected book. selectedIndex is a book's index across all
 * rows: fillData marks the matching slot selected and, when showChapters is on, builds an
 * AllChapterAdapter for that book inside the row's ListView. Chapter and verse taps from that grid
 * are passed on through CatalogBookItemClick with a 1-based book number. Colours and slot
 * backgrounds follow the dark-mode and style preferences on each bind.
 */
package com.calmenia.biblevip.bible;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogBookDto;

import java.util.List;

public class CatalogBookAdapter extends BGARecyclerViewAdapter<List<CatalogBookDto>> {
    // 点击事件回调接口
    public interface CatalogBookItemClick {
        public void onChapterClick(int book, int chapter, int vers);
    }
    /**
     * Read at tap time through getItemClickListener, so it must be set before a chapter is tapped.
     */
    public CatalogBookItemClick itemClickListener ;


    public boolean selectMode;
    public boolean showChapters;
    /**
     * Index of the selected book across all rows, or -1; slot k of row p holds index p * 4 + k.
     */
    public int selectedIndex = -1;
    /**
     * Divides selectedIndex to find the row holding the selected book, while the slot math in
     * fillData uses 4.
     */
    public int itemsPerRow;

    protected CatalogBookAdapter() {
        // No RecyclerView or item layout is passed to the base class here.
        super(null);
    }

    /**
     * Static readers used by the chapter callback, so it sees selectedIndex and the listener as
     * they are when the tap happens, not when the row was bound.
     */
    public static int getSelectedIndex(CatalogBookAdapter adapter) {
        return adapter.selectedIndex;
    }

    public static CatalogBookItemClick getItemClickListener(CatalogBookAdapter adapter) {
        return adapter.itemClickListener;
    }
    @Override
    public void fillData(BGAViewHolderHelper helper, final int position, List<CatalogBookDto> item) {
        LinearLayout firstChoose2 = (LinearLayout) helper.getView(R.id.first_choose);
        LinearLayout secondChoose2 = (LinearLayout) helper.getView(R.id.second_choose);
        LinearLayout thirdChoose2 = (LinearLayout) helper.getView(R.id.third_choose);
        LinearLayout forthChoose2 = (LinearLayout) helper.getView(R.id.forth_choose);

        final TextView firstMini = helper.getTextView(R.id.first_mini);
        final TextView firstTitle = helper.getTextView(R.id.first_title);
        final TextView secondMini = helper.getTextView(R.id.second_mini);
        final TextView secondTitle = helper.getTextView(R.id.second_title);
        final TextView thirdMini = helper.getTextView(R.id.third_mini);
        final TextView thirdTitle = helper.getTextView(R.id.third_title);
        final TextView forthMini = helper.getTextView(R.id.forth_mini);
        final TextView forthTitle = helper.getTextView(R.id.forth_title);

        final ListView chapterList = (ListView) helper.getView(R.id.chapter_list);

        firstMini.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        firstTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        secondMini.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        secondTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        thirdMini.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        thirdTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        forthMini.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        forthTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));


        // Dark mode uses a fixed drawable; otherwise the drawable name is built from the style
        // colour preference.
        firstChoose2.setBackgroundResource( PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_" + PersonPre.getStyleColor()));
        secondChoose2.setBackgroundResource( PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_" + PersonPre.getStyleColor()));
        thirdChoose2.setBackgroundResource( PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_" + PersonPre.getStyleColor()));
        forthChoose2.setBackgroundResource( PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_" + PersonPre.getStyleColor()));

        // The first slot is always filled, so every row list must hold at least one book.
        firstMini.setText(item.get(0).getNameMin());
        firstTitle.setText(item.get(0).getName());
        // Example: selectedIndex 9 in row 2 matches slot 9 - 8 = 1, the second book, not this
        // first slot.
        if (selectedIndex == position * 4 ) {
            firstChoose2.setSelected(true);
        } else {
            firstChoose2.setSelected(false);
        }

        // Each further slot is shown only when the row has that many books; the first absent slot
        // is made INVISIBLE, so the row keeps its spacing.
        if (item.size() > 1) {
            secondChoose2.setVisibility(View.VISIBLE);
            secondTitle.setText(item.get(1).getName());
            secondMini.setText(item.get(1).getNameMin());
            if (selectedIndex == position * 4 + 1) {
                secondChoose2.setSelected(true);
            } else {
                secondChoose2.setSelected(false);
            }
            if (item.size() > 2) {
                thirdChoose2.setVisibility(View.VISIBLE);
                thirdTitle.setText(item.get(2).getName());
                thirdMini.setText(item.get(2).getNameMin());
                if (selectedIndex == position * 4 + 2) {
                    thirdChoose2.setSelected(true);
                } else {
                    thirdChoose2.setSelected(false);
                }
                if (item.size() > 3) {
                    forthChoose2.setVisibility(View.VISIBLE);
                    forthTitle.setText(item.get(3).getName());
                    forthMini.setText(item.get(3).getNameMin());
                    if (selectedIndex == position * 4 + 3) {
                        forthChoose2.setSelected(true);
                    } else {
                        forthChoose2.setSelected(false);
                    }
                } else {
                    forthChoose2.setVisibility(View.INVISIBLE);
                }
            } else {
                thirdChoose2.setVisibility(View.INVISIBLE);
            }
        } else {
            secondChoose2.setVisibility(View.INVISIBLE);
        }

        // Taps on the four slots go to the item-child click listener set on this adapter.
        helper.setItemChildClickListener(R.id.first_choose);
        helper.setItemChildClickListener(R.id.second_choose);
        helper.setItemChildClickListener(R.id.third_choose);
        helper.setItemChildClickListener(R.id.forth_choose);

        // Example: selectedIndex 9 with itemsPerRow 4 opens the grid in row 9 / 4 = 2, for the
        // book at slot 9 % 4 = 1; 60 is the margin the grid subtracts from the screen width.
        if (selectedIndex != -1 &&showChapters && selectedIndex / itemsPerRow == position) {
            AllChapterAdapter allChapterAdapter = new AllChapterAdapter(mContext,item.get(selectedIndex % 4).getId(),item.get(selectedIndex % 4).getChapters(),60,selectMode);
            chapterList.setAdapter(allChapterAdapter);
            allChapterAdapter.setItemClickListener(new AllChapterAdapter.ItemInClick() {
                @Override
                public void onVerseClick(int chapter, int verse) {
                    // Book numbers are 1-based across rows, so index 9 is reported as book 10;
                    // verse is -1 when a chapter cell reports directly and 1-based for a verse
                    // tap.
                    getItemClickListener(CatalogBookAdapter.this).onChapterClick(getSelectedIndex(CatalogBookAdapter.this)+1, chapter, verse);
                }
            });
        }
    }
}
