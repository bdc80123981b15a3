/*
 * Lists series entries for a manage screen, each row with a rounded cover, a title, a summary and
 * an episode total. Rows are inflated and skinned once, their views are cached in a ViewHolder
 * kept in the tag, and each getView refills them from details. The divider under a row is hidden
 * only for the last row. setDetails replaces the list and redraws.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class SeriesManageAdapter extends BaseAdapter {
    public Context context;
    public List<SeriesDetailDto> details;
    public boolean selectMode=false;
    public SeriesManageAdapter(Context context, List<SeriesDetailDto> details) {
        this.context=context;
        this.details=details;
    }
    /**
     * Keeps the given list itself and redraws immediately; it must not be null, since getCount
     * reads its size.
     */
    public void setDetails(List<SeriesDetailDto> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated and skinned only when none is recycled; otherwise the cached holder
        // is read back from the tag.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_series_manage,viewGroup,false);
            holder=new ViewHolder();
            holder.icon=view.findViewById(R.id.video_download_manage_iv);
            holder.titleText=view.findViewById(R.id.video_download_manage_title_tv);
            holder.summaryText=view.findViewById(R.id.video_download_manage_summary_tv);
            holder.totalText=view.findViewById(R.id.video_download_manage_total_tv);
            holder.divider=view.findViewById(R.id.item_video_divider);
            SkinManager.getInstance().injectSkin(view);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }
        GlideHelper.showCornerImg(details.get(position).getIcon(), 2, holder.icon
                ,PersonPre.getDark()?R.drawable.wd_video_default_light:R.drawable.wd_video_default_dark
                ,PersonPre.getDark()?R.drawable.wd_video_default_light:R.drawable.wd_video_default_dark);
        holder.titleText.setText(details.get(position).getTitle());
        holder.summaryText.setText(details.get(position).getSummary());
        // Wraps the total as 共N集, e.g. a total of 8 gives 共8集.
        holder.totalText.setText("共"+details.get(position).getTotal()+"集");
        // Both branches are needed because a row that was last may be reused for an earlier
        // position and must get its divider back. With three items, only position 2 hides it.
        if(position==details.size()-1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        return view;
    }

    public class ViewHolder{
        public ImageView icon;
        public TextView titleText,summaryText,totalText;
        public View divider;
    }
}
