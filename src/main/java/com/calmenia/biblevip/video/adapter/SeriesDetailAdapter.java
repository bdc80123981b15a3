/*
 * Feeds a list of series entries into a list view, one row each showing a rounded cover image, an
 * episode count, a title and an audio or video badge. Rows are inflated once, skinned through
 * SkinManager and cached in a ViewHolder kept in the view's tag. Each getView call then refills
 * the row from the list. A tap on a row reports its position to the OnItemListener given at
 * construction, and setDetails swaps the whole list and redraws.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class SeriesDetailAdapter extends BaseAdapter {
    public Context context;
    public List<SeriesDetailDto> details;
    public OnItemListener listener;
    public SeriesDetailAdapter(Context context, List<SeriesDetailDto> details, OnItemListener listener) {
        this.context=context;
        this.details=details;
        this.listener=listener;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws at once; getCount reads its size,
     * so the list must not be null.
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
    public long getItemId(int i) {
        // Ids are simply row positions, so the same entry gets a different id when entries before
        // it are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row is inflated and skinned; a recycled view brings its holder back through
        // the tag set below.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_series_detail, viewGroup, false);
            holder=new ViewHolder();
            holder.layout=view.findViewById(R.id.series_detail_ll);
            holder.icon=view.findViewById(R.id.series_detail_iv);
            holder.countText=view.findViewById(R.id.series_detail_count_tv);
            holder.titleText=view.findViewById(R.id.series_detail_title_tv);
            holder.typeIcon=view.findViewById(R.id.series_detail_type_iv);
            SkinManager.getInstance().injectSkin(view);
            view.setTag(holder);
        }else {
            holder=((ViewHolder)view.getTag());
        }
        //图片
        GlideHelper.showCornerImg(details.get(position).getIcon(), 5, holder.icon
                ,PersonPre.getDark()?R.drawable.wd_video_default_light:R.drawable.wd_video_default_dark
                ,PersonPre.getDark()?R.drawable.wd_video_default_light:R.drawable.wd_video_default_dark);
        // Set again on every bind, because a recycled row would otherwise report the position it
        // was first built for.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(position);
            }
        });
        // Shows the total followed by the literal 集, e.g. a total of 12 gives 12集.
        holder.countText.setText(details.get(position).getTotal() +"集");
        holder.titleText.setText(details.get(position).getTitle());
        // Tag 2 gets the audio icon; every other tag value, including unknown ones, gets the video
        // icon.
        holder.typeIcon.setImageResource(details.get(position).getTag()==2?R.mipmap.audio_icon:R.mipmap.video_icon);

        return view;
    }
    /**
     * Implemented by the screen that holds the list; receives the tapped row's index into details.
     */
    public interface OnItemListener{
        void onClick(int position);
    }
    public class ViewHolder{
        public RelativeLayout layout;
        public ImageView icon,typeIcon;
        public TextView countText,titleText;
    }
}
