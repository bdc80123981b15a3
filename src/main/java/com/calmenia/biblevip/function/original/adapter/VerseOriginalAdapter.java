/*
 * Shows each string in the data list as one verse row, with the text color chosen from the
 * dark-mode preference each time a row is bound. Recycled rows reuse the ViewHolder stored in the
 * view's tag.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//原文部分
public class VerseOriginalAdapter extends BaseListAdapter<String> {
    public LayoutInflater inflater;

    public VerseOriginalAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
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
        // The color is set on every bind so recycled rows follow a theme change after the next
        // refresh.
        viewHolder.verseText.setTextColor(PersonPre.getDark() ? ContextCompat.getColor(mContext, R.color.main_text_dark) : ContextCompat.getColor(mContext, R.color.main_text_light));
        viewHolder.verseText.setText(mDataList.get(position));
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.verse_text)
        public TextView verseText;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
