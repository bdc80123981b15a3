/*
 * Shows original-language search hits as rows, each with a reference title and the verse text,
 * with every occurrence of the search words colored. In Strong-number mode each row instead shows
 * the hit's unicode text and Strong id in the title and hides the verse. Otherwise a per-row flag
 * in checkedStates decides whether the verse text is shown or collapsed behind the more icon.
 * setList rebuilds these flags as all true, and selectAll and deselectAll set every flag at once.
 * Book names come from a map, keyed by book id, that the caller supplies.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalSearchAdapter extends BaseListAdapter<OriginalSearchDto> {

    public LayoutInflater inflater;
    public boolean showStrongNumbers = false;
    public String searchText;
    /**
     * setList fills this list. getView reads it by position, so outside Strong-number mode it must
     * match the data list in size before rows are bound.
     */
    public List<Boolean> checkedStates; // check state of dataList[index of list]
    /**
     * Keys are the book id as a string; a missing key leaves the book part of the title empty.
     */
    public Map<String, String> bookNames; // bookId -> book name

    public OriginalSearchAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds the flags rather than editing them, so the list ends with exactly one false for
     * each counted item.
     */
    public void deselectAll() {
        checkedStates.clear();
        for (int i = 0; i < getCount(); i++) {
            checkedStates.add(false);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        checkedStates.clear();
        for (int i = 0; i < getCount(); i++) {
            checkedStates.add(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Only this setter rebinds rows; after setBookNames or setSearchText the caller must refresh
     * the list for the change to show.
     */
    public void setShowStrongNumbers(boolean value) {
        this.showStrongNumbers = value;
        notifyDataSetChanged();
    }

    public void setBookNames(Map<String, String> names) {
        this.bookNames = names;
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_original_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String assetsTitle = "";
        if (bookNames != null) {
            // Any failure in the lookup leaves the book name empty instead of failing the row.
            try {
                assetsTitle = bookNames.get(String.valueOf(mDataList.get(position).getBookId()));
            } catch (Exception e) {
                e.printStackTrace();
                assetsTitle = "";
            }
        }
        // 显示查询项的标题, eg：马可福音 5:14
        String title = String.format("%s\t%s:%s", TextUtils.isEmpty(assetsTitle) ? "" : assetsTitle, String.valueOf(mDataList.get(position).getChapterId()), String.valueOf(mDataList.get(position).getVerseId()));
        // The title reads book name, a tab, then chapter:verse; with no book name it starts with
        // the tab.
        holder.searchTitle.setText(title);
        Logger.d("test", "item2:" + title);
        holder.searchTitle.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.main_text_dark) : mContext.getResources().getColor(R.color.main_text_light));
        Log.e(this.toString(), "getView: "+showStrongNumbers );
        // Strong-number mode returns early and replaces the title with the unicode text and the
        // Strong id in parentheses, so the checked flags and highlighting are skipped. A null or
        // empty unicode leaves only the parenthesized id.
        if (showStrongNumbers) {
            holder.searchContent.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            String unicode = mDataList.get(position).getUnicode();
            if (TextUtils.isEmpty(unicode)) {
                unicode = "";
            }
            String StrongNum =  unicode+"(" + mDataList.get(position).getStrongId() + ")";
            holder.searchTitle.setText(StrongNum);
            Logger.d("test", "item:" + StrongNum);
            return convertView;
        }
        // A true flag expands the row to show the verse; false hides the verse and shows the more
        // icon.
        if (checkedStates.get(position)) {
            holder.moreIcon.setVisibility(View.GONE);
            holder.searchContent.setVisibility(View.VISIBLE);
        } else {
            holder.searchContent.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }
        holder.searchContent.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.main_text_dark) : mContext.getResources().getColor(R.color.main_text_light));
        // The listed tokens are stripped first, so the highlight offsets below come from the same
        // text that is displayed.
        String verse = mDataList.get(position).getVerse();
        verse = verse.replace("WTH", "");
        verse = verse.replace("WAH", "");
        verse = verse.replace("WH", "");
        verse = verse.replace("WTG", "");
        verse = verse.replace("WAG", "");
        verse = verse.replace("WG", "");
        SpannableString s = new SpannableString(verse);
        // Input with spaces is split and each non-empty word is highlighted on its own; doubled
        // spaces yield empty words, which are skipped. searchText must be non-null here.
        if (searchText.contains(" ")) {
            String[] splitKey = searchText.split(" ");
            for (String key : splitKey) {
                if (!TextUtils.isEmpty(key)) {
                    List<Integer> keyIndex = new ArrayList<>();
                    int startIndex = 0;
                    // The search restarts one character past each hit, so overlapping matches are
                    // all found: key "aa" in "aaa" marks offsets 0 and 1.
                    while (verse.indexOf(key, startIndex) != -1) {
                        keyIndex.add(verse.indexOf(key, startIndex));
                        startIndex = verse.indexOf(key, startIndex) + 1;
                    }
                    for (int i = 0; i < keyIndex.size(); i++) {
                        // Dark mode uses a fixed highlight color; otherwise the color resource is
                        // found by name from the style color.
                        s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor()))), keyIndex.get(i), keyIndex.get(i) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else {
            List<Integer> keyIndex = new ArrayList<>();
            int startIndex = 0;
            // The emptiness test stops the loop for an empty term, which would match at every
            // index.
            while (!TextUtils.isEmpty(searchText) && verse.indexOf(searchText, startIndex) != -1) {
                keyIndex.add(verse.indexOf(searchText, startIndex));
                startIndex = verse.indexOf(searchText, startIndex) + 1;
            }
            for (int i = 0; i < keyIndex.size(); i++) {
                s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor()))), keyIndex.get(i), keyIndex.get(i) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.searchContent.setText(s);

        return convertView;
    }

    @Override
    public void setList(Collection<OriginalSearchDto> dataList) {
        // A new list of true flags is built before the data is handed on, so each new item starts
        // expanded and the flags line up with the new list index for index.
        checkedStates = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            checkedStates.add(true);
        }
        super.setList(dataList);

    }


    public class ViewHolder {

        @ViewInject(R.id.search_title)
        public TextView searchTitle;

        @ViewInject(R.id.search_text)
        public TextView searchContent;

        @ViewInject(R.id.data_more)
        public ImageView moreIcon;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }
}
