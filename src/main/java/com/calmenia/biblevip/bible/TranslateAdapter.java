/*
 * Lists Bible translations by abbreviation and marks one row with a visible selection bar. With
 * useSelectedBook set, the marked row is the one whose id equals selectedBookId, and colors come
 * from the theme text colors. Otherwise the marked row is the translation currently being read,
 * colored by the reader's text-color preference, or a fixed grey in dark mode. Each setData call
 * also records every translation's language by id in langById.
 */
package com.calmenia.biblevip.bible;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslateAdapter  extends BGARecyclerViewAdapter<BibleV2ItemDto> {

    /**
     * Chooses which id fillData compares against; set it together with selectedBookId before rows
     * are bound.
     */
    public boolean useSelectedBook = false;
    public String selectedBookId;
    /**
     * Filled by cacheLanguages and never cleared, so ids from earlier lists stay in the map.
     */
    public Map<String, String> langById = new HashMap<>();

    public TranslateAdapter(RecyclerView rc) {
        super(rc, R.layout.item_translate_book);
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int position) {
        // Only the name text is registered for child clicks.
        helper.setItemChildClickListener(R.id.book_name);
    }

    @Override
    public void setData(List<BibleV2ItemDto> data) {
        // Caching first means the languages are present before the base class binds any row.
        cacheLanguages(data);
        super.setData(data);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
        TextView tv = helper.getTextView(R.id.book_name);
        View selectBar = helper.getView(R.id.select_bar);
        tv.setText(model.getAbbr());
        if (useSelectedBook) {
            tv.setTextColor(mContext.getResources().getColor(PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
            selectBar.setBackgroundColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark: R.color.main_text_light));
            // 选中的译本显示选中条
            if (model.getId().equals(selectedBookId)) {
                selectBar.setVisibility(View.VISIBLE);
            } else {
                selectBar.setVisibility(View.GONE);
            }
        } else {
            // 0xffa4a4a4 is an opaque grey used for both the text and the bar in dark mode.
            tv.setTextColor(PersonPre.getDark()? 0xffa4a4a4:PersonPre.getBibleTextColor());
            selectBar.setBackgroundColor(PersonPre.getDark()?0xffa4a4a4:PersonPre.getBibleTextColor());
            // 当前阅读的译本显示选中条
            if (model.getId().equals(PersonPre.getReadingBibleId())) {
                selectBar.setVisibility(View.VISIBLE);
            } else {
                selectBar.setVisibility(View.GONE);
            }
        }
    }

    public final void cacheLanguages(List<BibleV2ItemDto> data) {
        // Null or empty input leaves the existing map untouched.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (BibleV2ItemDto item : data) {
            // A repeated id keeps the language of its last occurrence.
            langById.put(item.getId(), item.getLang());
        }
    }

}
