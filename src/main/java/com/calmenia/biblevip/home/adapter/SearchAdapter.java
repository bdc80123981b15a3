/*
 * Renders Bible search results as list rows, each with a "book chapter:verse" title and the verse
 * text with every match of the keyword tinted in the theme color. It also keeps a multi-selection
 * of row positions. Once any row is selected, getView shows the check icon on every row and marks
 * the chosen ones as selected. Callers must set a non-null keyword through setKeyword before rows
 * render, because getView calls keyword.contains on every bind. Each selection method ends with
 * notifyDataSetChanged so that visible rows redraw.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleSearchDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchAdapter extends BaseListAdapter<BibleSearchDto> {
    /**
     * Row indices into mDataList, in the order they were added. The contains checks in
     * toggleSelection and toggleSelectAll keep out duplicates.
     */
    public List<Integer> selectedPositions;
    public String keyword;
    public LayoutInflater inflater;

    public SearchAdapter(Context context) {
        this.mContext = context;
        selectedPositions = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }


    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Returns the item at the most recently added position, so at least one row must be selected.
     * On an empty selection get(-1) throws IndexOutOfBoundsException.
     */
    public BibleSearchDto getLastItem() {
        return mDataList.get(selectedPositions.get(selectedPositions.size() - 1));
    }


    /**
     * When every row is selected, this clears the selection. Otherwise it appends each missing
     * index, so with 5 rows and [1,3] selected the result is [1,3,0,2,4].
     */
    public void toggleSelectAll() {
        if (selectedPositions.size() == mDataList.size()) {
            selectedPositions.clear();
        } else {
            for (Integer i = 0; i < mDataList.size(); i++) {
                if (!selectedPositions.contains(i)) {
                    selectedPositions.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Because position is an Integer, remove(position) resolves to remove(Object) and deletes that
     * value. An int argument would delete by index instead.
     */
    public void toggleSelection(Integer position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BibleSearchDto data = mDataList.get(position);
        // Chapter id 0 is shown with a fixed Chinese label instead of a number. Otherwise book
        // "Genesis", chapter 3, verse 16 becomes "Genesis 3:16".
        holder.titleView.setText(String.format("%s %s:%s",
                data.getBookName(),
                data.getChapterId() == 0 ? "简介" : String.valueOf(data.getChapterId()),
                String.valueOf(data.getVerseId()))
        );
        // Match offsets are found in the converted text, the same string the SpannableString
        // wraps, so span indices line up with what is displayed.
        String text = TextChangeUtils.changeGodText(data.getVerseText());
        SpannableString spannableString = new SpannableString(text);
        // A keyword with spaces is split and each word is highlighted separately. Consecutive
        // spaces produce empty pieces, which the isEmpty check skips.
        if (keyword.contains(" ")) {
            String[] keywords = keyword.split(" ");
            for (String key : keywords) {
                if (!TextUtils.isEmpty(key)) {
                    List<Integer> list = new ArrayList<>();
                    int startIndex = 0;
                    // Every start index is collected, and each search resumes one character after
                    // the last hit, so overlapping matches count too: key "aa" in "aaa" gives 0
                    // and 1.
                    while (text.indexOf(key, startIndex) != -1) {
                        list.add(text.indexOf(key, startIndex));
                        startIndex = text.indexOf(key, startIndex) + 1;
                    }
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j) <= spannableString.length() && list.get(j) + key.length() <= spannableString.length()) {
                            // Dark mode uses one fixed color. Otherwise the color resource is
                            // looked up by the name "bible_color_" plus the style color.
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                                    mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                            spannableString.setSpan(colorSpan, list.get(j), list.get(j) + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } else {
            List<Integer> list = new ArrayList<>();
            int startIndex = 0;
            // The empty check is needed here because indexOf with an empty string never returns
            // -1, so the loop would not end.
            while (!TextUtils.isEmpty(keyword) && text.indexOf(keyword, startIndex) != -1) {
                list.add(text.indexOf(keyword, startIndex));
                startIndex = text.indexOf(keyword, startIndex) + 1;
            }
            for (int j = 0; j < list.size(); j++) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                spannableString.setSpan(colorSpan, list.get(j), list.get(j) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.contentView.setText(spannableString);
        holder.contentView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // Easy-read mode uses the simple Bible text size and the normal mode uses the regular
        // size. The title gets the same size below.
        holder.contentView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        holder.titleView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        holder.titleView.setTextColor(mContext.getResources().getColor(!PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));

        holder.selectView.setImageResource(PersonPre.getDark() ?
                R.drawable.download_select_dark : UIUtils.getResId(mContext, "download_select_" + PersonPre.getStyleColor()));
        // The check icon stays invisible on all rows until something is selected, and then it
        // appears on every row.
        if (selectedPositions.isEmpty()) {
            holder.selectView.setVisibility(View.INVISIBLE);
        } else {
            holder.selectView.setVisibility(View.VISIBLE);
        }
        if (selectedPositions.contains(position)) {
            holder.selectView.setSelected(true);
        } else {
            holder.selectView.setSelected(false);
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.search_title)
        public TextView titleView;
        @ViewInject(R.id.search_content)
        public TextView contentView;
        @ViewInject(R.id.search_select)
        public ImageView selectView;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
