/*
 * Lists RecommendListDto category rows. Each row has a heading taken from the first item's gname
 * and a GridView filled by its own AppGridAdapter. Taps inside a grid are passed on to
 * OnTribleItemClickListener as (action, row position, cell index), so that listener must be set
 * before any tap. Colors follow PersonPre.getDark, read on every bind.
 */
package com.calmenia.biblevip.function.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendListDto;
import com.calmenia.httplib.intf.OnTribleItemClickListener;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplicationCollectAdapter extends BaseListAdapter<RecommendListDto> {

    public LayoutInflater inflater;
    public OnTribleItemClickListener tribleClickListener;

    public ApplicationCollectAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setTribleClickListener(OnTribleItemClickListener tribleClickListener) {
        this.tribleClickListener = tribleClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function_collect_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendListDto recommend = mDataList.get(position);
        // Each row's item list must hold at least one entry, because the heading comes from the
        // first.
        holder.sortName.setText(recommend.getItem().get(0).getGname());
        holder.sortName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_dark : R.color.main_text_light));
        holder.topLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark : R.drawable.line_color_light);
        // A new grid adapter is built on every bind, recycled rows included. Given the same
        // context, its selection markers work when that context is an ApplicationCollectActivity.
        AppGridAdapter applicationGridAdapter = new AppGridAdapter(mContext);
        holder.functionGrid.setAdapter(applicationGridAdapter);
        applicationGridAdapter.setList(mDataList.get(position).getItem());
        // Six columns when JudgeUtils reports a pad, otherwise five.
        holder.functionGrid.setNumColumns(JudgeUtils.isPad(mContext) ? 6 : 5);
        applicationGridAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int itemActionIndex, int index) {
                // Example: tapping the marker of the third cell in the second row gives
                // onTribleClick(1, 1, 2).
                tribleClickListener.onTribleClick(itemActionIndex,position,index);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.function_grid)
        public GridView functionGrid;
        @ViewInject(R.id.sort_name)
        public TextView sortName;
        @ViewInject(R.id.top_line)
        public View topLine;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
