/*
 * Lays out a list of books in a RecyclerView as rows of four, and each row binds four book cells,
 * an optional testament heading and an inline chapter list. getItemCount turns the book count into
 * a row count, and fillData maps a row position to book indices position*4 through position*4+3.
 * On every bind, the selected book id is read from the hosting HomeCatalogClassicActivity, and
 * PersonPre's dark-mode and style-color preferences pick colors and backgrounds. When chapter
 * display is on, the row holding the selected book shows that book's chapters through a
 * CatalogTwoChapterAdapter. Changing showTestamentTitle through its setter rebinds every row.
 */
package com.calmenia.biblevip.home.catalog;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogBookDto;

import org.xutils.common.util.DensityUtil;

public class CatalogTwoBookAdapter extends BGARecyclerViewAdapter<CatalogBookDto> {

    /**
     * Read only by getItemCount to size rows; fillData always indexes with a stride of 4, whatever
     * this field holds.
     */
    public int columns = 4;
    /**
     * Size in dp for each book abbreviation, because the AbsoluteSizeSpan is built with dip set to
     * true.
     */
    public int textSize = 17;
    public boolean showTestamentTitle = false;
    /**
     * Supplies the selected book id that every bind compares against; it is assigned once in the
     * constructor.
     */
    public HomeCatalogClassicActivity activity;

    public CatalogTwoBookAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_catalog_two_book);
        // The adapter's context must be a HomeCatalogClassicActivity, or this cast throws
        // ClassCastException.
        activity = (HomeCatalogClassicActivity) mContext;
    }

    @Override
    public int getItemCount() {
        // Rounds up so a partial last row still appears: 66 books give ceil(16.5) = 17 rows and 27
        // give 7, while null data gives no rows.
        return mData != null ? (int) Math.ceil(((double) mData.size() / columns)) : 0;
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        // Registers the four book cells so that taps on them reach the adapter's item child click
        // listener.
        helper.setItemChildClickListener(R.id.first_choose);
        helper.setItemChildClickListener(R.id.second_choose);
        helper.setItemChildClickListener(R.id.third_choose);
        helper.setItemChildClickListener(R.id.four_choose);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void fillData(BGAViewHolderHelper helper, int position, final CatalogBookDto itemData) {
        TextView catalogLine = helper.getTextView(R.id.first_choose);
        TextView catalogLine2 = helper.getTextView(R.id.second_choose);
        TextView catalogLine3 = helper.getTextView(R.id.third_choose);
        TextView catalogLine4 = helper.getTextView(R.id.four_choose);
        ListView listViewChapter = (ListView) helper.getView(R.id.chapter_list);
        View bottomSpace = helper.getView(R.id.bottom_space);
        TextView testamentName = helper.getTextView(R.id.bible_name);

        // The heading shows only when headings are enabled and the row's first book has id 1 or
        // 40; every other row hides it with GONE so it takes no space.
        if (showTestamentTitle && mData.get(position * 4).getId() == 1) {
            testamentName.setVisibility(View.VISIBLE);
            testamentName.setText(mContext.getString(R.string.old_t));
        } else if (showTestamentTitle && mData.get(position * 4).getId() == 40) {
            testamentName.setVisibility(View.VISIBLE);
            testamentName.setText(mContext.getString(R.string.new_t));
        } else {
            testamentName.setVisibility(View.GONE);
        }

        SpannableString catalog = new SpannableString(mData.get(position * 4).getNameMin());
        catalog.setSpan(new AbsoluteSizeSpan(textSize, true), 0, catalog.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        catalogLine.setText(catalog);
        catalogLine.append("\n" + mData.get(position * 4).getName());
        // Text colors come from color state lists, so the selected state set on each cell switches
        // its color; in light mode the background resource is resolved by the name
        // two_catalog_back_ plus the user's style color.
        catalogLine.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light2));
        testamentName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        catalogLine2.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light2));
        catalogLine3.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light2));
        catalogLine4.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light2));
        catalogLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        catalogLine2.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        catalogLine3.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        catalogLine4.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        catalogLine.setSelected(mData.get(position * 4).getId() == activity.getSelectedBookId());
        listViewChapter.setDivider(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.line_color_light));
        listViewChapter.setDividerHeight(DensityUtil.dip2px(0.4f));

        // Decides from the list's first book whether the selected book belongs to this list's
        // testament: a list starting above id 39 with book 43 selected passes, and a list starting
        // at id 1 with book 43 selected does not.
        boolean isChapterChange = (mData.get(0).getId() > 39 && activity.getSelectedBookId() > 39) || (mData.get(0).getId() == 1 && activity.getSelectedBookId() < 40);
        // Zero-based index of the selected book within this list, so id 43 gives 3 and id 10 gives
        // 9; dividing by 4 picks the row, so book 10 expands under row 2.
        int allChapterSize = (activity.getSelectedBookId() > 39 ? activity.getSelectedBookId() - 40 : activity.getSelectedBookId() - 1);

        // 选中书籍所在的行下方展开其章节列表
        if (PersonPre.getChapterVisible()
                && activity.getSelectedBookId() > 0
                && (allChapterSize / 4) == position
                && isChapterChange) {
            // Opens only when the chapter preference is on, a book is selected (id above 0), the
            // row matches and the testament check passes; every other row sets GONE so a reused
            // view drops any earlier list.
            listViewChapter.setVisibility(View.VISIBLE);
            // Picks the book's chapters with the same index rule as allChapterSize; the third
            // argument is 33 when testament headings are shown and 24 otherwise.
            listViewChapter.setAdapter(new CatalogTwoChapterAdapter(mContext, mData.get(activity.getSelectedBookId() > 39 ? activity.getSelectedBookId() - 40 : activity.getSelectedBookId() - 1).getChapters(), showTestamentTitle ? 33 : 24, activity.getSelectedBookId()));
        } else {
            listViewChapter.setVisibility(View.GONE);
        }

        // Each of the four blocks binds one slot; a slot past the end of the list becomes
        // INVISIBLE rather than GONE, so the remaining cells keep their grid positions.
        if (position * 4 < mData.size()) {
            catalogLine.setSelected(mData.get(position * 4).getId() == activity.getSelectedBookId());
            catalogLine.setVisibility(View.VISIBLE);
            SpannableString catalog2 = new SpannableString(mData.get(position * 4).getNameMin());
            catalog2.setSpan(new AbsoluteSizeSpan(textSize, true), 0, catalog2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span color overrides the state-list color for the abbreviation only: white when
            // selected, otherwise the theme's gray or main text color, while the appended full
            // name keeps the state-list color.
            if (catalogLine.isSelected()) {
                catalog2.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, catalog2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.main_text_light);
                catalog2.setSpan(new ForegroundColorSpan(color), 0, catalog2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catalogLine.setText(catalog2);
            catalogLine.append("\n" + mData.get(position * 4).getName());
        } else {
            catalogLine.setVisibility(View.INVISIBLE);
        }
        // Same binding for the second slot of the row, at index position*4+1.
        if (position * 4 + 1 < mData.size()) {
            catalogLine2.setSelected(mData.get(position * 4 + 1).getId() == activity.getSelectedBookId());
            catalogLine2.setVisibility(View.VISIBLE);
            SpannableString catalog3 = new SpannableString(mData.get(position * 4 + 1).getNameMin());
            catalog3.setSpan(new AbsoluteSizeSpan(textSize, true), 0, catalog3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (catalogLine2.isSelected()) {
                catalog3.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, catalog3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.main_text_light);
                catalog3.setSpan(new ForegroundColorSpan(color), 0, catalog3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catalogLine2.setText(catalog3);
            catalogLine2.append("\n" + mData.get(position * 4 + 1).getName());
        } else {
            catalogLine2.setVisibility(View.INVISIBLE);
        }
        // Same binding for the third slot, at index position*4+2.
        if (position * 4 + 2 < mData.size()) {
            catalogLine3.setSelected(mData.get(position * 4 + 2).getId() == activity.getSelectedBookId());
            catalogLine3.setVisibility(View.VISIBLE);
            SpannableString catalog4 = new SpannableString(mData.get(position * 4 + 2).getNameMin());
            catalog4.setSpan(new AbsoluteSizeSpan(textSize, true), 0, catalog4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (catalogLine3.isSelected()) {
                catalog4.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, catalog4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.main_text_light);
                catalog4.setSpan(new ForegroundColorSpan(color), 0, catalog4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catalogLine3.setText(catalog4);
            catalogLine3.append("\n" + mData.get(position * 4 + 2).getName());
        } else {
            catalogLine3.setVisibility(View.INVISIBLE);
        }
        // Only the fourth slot controls bottomSpace: a full row hides it and a short last row
        // shows it. For example, 39 books fill row 9 with indices 36 to 38, leave index 39 empty
        // and show the spacer.
        if (position * 4 + 3 < mData.size()) {
            catalogLine4.setSelected(mData.get(position * 4 + 3).getId() == activity.getSelectedBookId());
            catalogLine4.setVisibility(View.VISIBLE);
            SpannableString catalog5 = new SpannableString(mData.get(position * 4 + 3).getNameMin());
            catalog5.setSpan(new AbsoluteSizeSpan(textSize, true), 0, catalog5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (catalogLine4.isSelected()) {
                catalog5.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, catalog5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int color = mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.main_text_light);
                catalog5.setSpan(new ForegroundColorSpan(color), 0, catalog5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catalogLine4.setText(catalog5);
            catalogLine4.append("\n" + mData.get(position * 4 + 3).getName());
            bottomSpace.setVisibility(View.GONE);
        } else {
            bottomSpace.setVisibility(View.VISIBLE);
            catalogLine4.setVisibility(View.INVISIBLE);
        }
    }

    public void setShowTestamentTitle(boolean showTestamentTitle) {
        this.showTestamentTitle = showTestamentTitle;
        // Both heading visibility and the chapter adapter's argument depend on this flag, so every
        // row is rebound.
        notifyDataSetChanged();
    }

}
