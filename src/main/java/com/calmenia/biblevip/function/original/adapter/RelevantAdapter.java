/*
 * Lists map entries, one row each: the integer key is turned into a string to look up a book name
 * in bookNames, and the integer value is shown as a number beside it. Text colors follow the
 * dark-mode preference when each row is bound. Book names must be supplied through setBookNames,
 * or every name lookup uses an empty map.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//右侧原文关联列表
public class RelevantAdapter extends BaseListAdapter<Map.Entry<Integer, Integer>> {
    public LayoutInflater inflater;

    public RelevantAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public Map<String, String> bookNames;

    /**
     * Creates an empty map on first use, so getView can look names up before setBookNames is
     * called. A key with no entry yields null, which shows as empty text.
     */
    public Map<String, String> getBookNames() {
        if (bookNames == null) {
            bookNames = new HashMap<>();
        }
        return bookNames;
    }

    public void setBookNames(Map<String, String> bookNames) {
        this.bookNames = bookNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_relevant, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bookText.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.main_text_dark) : mContext.getResources().getColor(R.color.main_text_light));
        viewHolder.numText.setTextColor(PersonPre.getDark() ? mContext.getResources().getColor(R.color.text_gray_dark) : mContext.getResources().getColor(R.color.text_gray_light));
        // The key is converted with String.valueOf because bookNames is keyed by strings, so key 3
        // is looked up as "3".
        viewHolder.bookText.setText(getBookNames().get(String.valueOf(mDataList.get(position).getKey())));
        viewHolder.numText.setText(String.valueOf(mDataList.get(position).getValue()));

        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.relevant_num)
        public TextView numText;
        @ViewInject(R.id.relevant_book)
        public TextView bookText;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
