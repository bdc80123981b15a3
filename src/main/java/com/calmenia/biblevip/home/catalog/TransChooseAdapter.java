/*
 * Fills a list of Bible translations. Each row shows an item's abbreviation, with a check mark
 * only on the row whose id equals selectedId. Calling setSelectedId stores the id and redraws the
 * list. hasId reports whether any loaded item carries a given id.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TransChooseAdapter extends BaseListAdapter<BibleV2ItemDto> {

    public LayoutInflater inflater;
    /**
     * Must be non-null before rows are drawn, because getView calls equals on it.
     */
    public String selectedId;

    public TransChooseAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Scans every item with no early exit, so the result is true if any id matches. An empty list
     * gives false.
     */
    public boolean hasId(String id){
        boolean has = false;
        for (BibleV2ItemDto bibleItemDto : mDataList){
            if (bibleItemDto.getId().equals(id)){
                has = true;
            }
        }
        return has;
    }

    public void setSelectedId(String id){
        this.selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        ViewHolder viewHolder = null;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_list_text, viewGroup, false);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        if (selectedId.equals(mDataList.get(i).getId())){
            viewHolder.listSelect.setVisibility(View.VISIBLE);
        }else {
            viewHolder.listSelect.setVisibility(View.GONE);
        }
        // The check icon and text color follow the dark-mode setting on every bind, since recycled
        // rows keep the previous look.
        viewHolder.listSelect.setImageResource(PersonPre.getDark()?R.drawable.hook_dark:R.drawable.hook_red);
        viewHolder.listText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.listText.setText(mDataList.get(i).getAbbr());
        return itemView;
    }

    public class ViewHolder {
        @ViewInject(R.id.list_text)
        public TextView listText;
        @ViewInject(R.id.list_select)
        public ImageView listSelect;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
