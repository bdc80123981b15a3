/*
 * Binds area-code items into list rows that show the code, two names and a group title, grouping
 * consecutive rows by key the way an index list does. A flag hides the group titles.
 */
package com.calmenia.biblevip.login;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.AreaCodeItemDto;

public class AreaCodeAdapter extends BGARecyclerViewAdapter<AreaCodeItemDto> {
    public boolean hideHeaders = false;

    public AreaCodeAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_area_code);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, AreaCodeItemDto model) {
        TextView area_code = helper.getTextView(R.id.area_code);
        TextView area_name = helper.getTextView(R.id.area_name);
        TextView area_title = helper.getTextView(R.id.area_title);
        View center_line = helper.getView(R.id.center_line);
        area_code.setText(model.getCode());
        area_name.setText(String.format("%s\t%s", model.getZhName(), model.getForName()));
        area_title.setText(model.getKey());

        if (hideHeaders) {
            area_title.setVisibility(View.GONE);
            if (position == 0) {
                center_line.setVisibility(View.GONE);
            } else {
                center_line.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                area_title.setVisibility(View.VISIBLE);
                center_line.setVisibility(View.GONE);
            } else {
                if (!model.getKey().equals(getItem(position - 1).getKey())) {
                    area_title.setVisibility(View.VISIBLE);
                    center_line.setVisibility(View.GONE);
                } else {
                    area_title.setVisibility(View.GONE);
                    center_line.setVisibility(View.VISIBLE);
                }
            }
        }
        // Taps on the area view are sent to the adapter's item-child click listener.
        helper.setItemChildClickListener(R.id.area_area);
    }

    /**
     * Returns true and rebinds all rows only when the flag actually changes; the same value
     * returns false and does nothing.
     */
    public boolean setHideHeaders(boolean hideHeaders) {
        if (this.hideHeaders!=hideHeaders) {
            this.hideHeaders = hideHeaders;
            notifyDataSetChanged();
            return true;
        }else{
            return false;
        }
    }
}
