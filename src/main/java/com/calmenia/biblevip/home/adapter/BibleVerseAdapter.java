/*
 * Lists verse numbers from 1 to count, coloured and outlined for dark or light mode. The row count
 * comes from count through setCount, not from the data list.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleVerseAdapter extends BaseListAdapter<String> {
    public LayoutInflater inflater;
    public int count;//节数量

    public BibleVerseAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the number of verses and redraws the list.
     */
    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * Overridden so the row count ignores mDataList and uses only count.
     */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions start at 0, so position 0 shows verse "1".
        viewHolder.verseText.setText(String.valueOf(position+1));
        viewHolder.verseText.setTextColor(mContext.getResources().getColor(
                PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.verseText.setBackgroundResource(PersonPre.getDark()?
                R.drawable.text_stroke_dark:R.drawable.text_stroke_light);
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
