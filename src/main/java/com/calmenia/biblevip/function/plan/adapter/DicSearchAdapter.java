/*
 * Binds dictionary search results from the inherited data list to rows that show each entry's
 * title, tinted for dark or light mode, and opens the entry's detail screen when the title area is
 * tapped. Rows are reused through a holder stored in the view tag.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DictionarySearchDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DicSearchAdapter extends BaseListAdapter<DictionarySearchDto> {
    public LayoutInflater inflater;

    /**
     * mContext is assigned here because getView uses it both for the text colors and for starting
     * the detail screen.
     */
    public DicSearchAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dictionary_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mDataList.get(position).getTitle());
        holder.name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // A fresh listener is set on every bind, so a reused row opens the entry at its current
        // position, read from the list again at click time.
        holder.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictionaryDetailActivity.start(mContext, mDataList.get(position).getKey());
            }
        });
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.title_container)
        public FrameLayout titleContainer;
        @ViewInject(R.id.dic_search_name)
        public TextView name;


        public ViewHolder(View v) {
            // Fields are filled from their ViewInject ids, so the inflated layout must contain
            // both ids.
            x.view().inject(this, v);
        }
    }
}
