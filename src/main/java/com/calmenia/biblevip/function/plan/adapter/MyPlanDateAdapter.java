/*
 * Shows each plan date from the inherited data list as one text row, reusing row views through a
 * holder kept in the view tag.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.httplib.dto.MyPlanDateDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPlanDateAdapter extends BaseListAdapter<MyPlanDateDto> {
    /**
     * getView inflates new rows with this, and nothing in this class assigns it, so the owner must
     * set it before the list first asks for a row.
     */
    public LayoutInflater inflater;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_plan_date, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyPlanDateDto item = mDataList.get(position);
        holder.dateText.setText(mDataList.get(position).getDate());
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.date_text)
        public TextView dateText;

        public ViewHolder(View v) {
            // Fills dateText from the date_text id found in the given row view.
            x.view().inject(this, v);
        }
    }
}
