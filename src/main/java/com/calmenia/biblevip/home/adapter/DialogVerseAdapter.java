/*
 * Shows each VersesDto as its verse number, two tabs, then its text, decoded with AESCBC128Util
 * first when the adapter was built for an encrypted edition. Text colour follows dark or light
 * mode.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
    public LayoutInflater inflater;
    /**
     * Fixed at construction and applies to every row.
     */
    public boolean encrypted;

    public DialogVerseAdapter(Context context, boolean encrypted) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.encrypted = encrypted;
    }

    /**
     * Decodes first only when encrypted is true; plain or decoded text then passes through
     * changeGodText.
     */
    public final String formatContent(String content) {
        if (encrypted){
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content); // 普通圣经不加密
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String tem = formatContent(mDataList.get(position).getContent());
        // Verse 16 gives "16\t\t" followed by its formatted text.
        viewHolder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), tem));
        // Colour is read on every bind, so a dark mode switch shows after the next redraw.
        viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        return convertView;
    }


    public class ViewHolder {
        @ViewInject(R.id.verse_text)
        public TextView verseText;

        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }

}
