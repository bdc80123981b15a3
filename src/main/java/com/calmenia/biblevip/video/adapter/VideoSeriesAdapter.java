/*
 * Lays out VideoSeriesDto entries in a grid whose row height is derived from the grid's own width.
 * Each bind sizes the row from the GridLayoutManager passed in and shows either just the name or
 * the nameMin text above the full name. A click looks up the series at the current adapter
 * position in the adapter's list and hands that object to the listener.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSeriesAdapter extends RecyclerView.Adapter<VideoSeriesAdapter.ViewHolder> {
    public Context context;
    public List<VideoSeriesDto> series;
    public GridLayoutManager layoutManager;
    public int columns;

    /**
     * layoutManager must be the manager of the RecyclerView this adapter feeds, because its width
     * and span count size every row.
     */
    public VideoSeriesAdapter(Context context, List<VideoSeriesDto> series ,GridLayoutManager layoutManager, int columns, OnItemListener listener) {
        this.context = context;
        this.series = series;
        this.columns = columns;
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The height is written into the row's existing LayoutParams at bind time. With a width of
        // 1080 and 3 spans, an entry with an empty nameMin gets 1080 / (3 + 2) = 216, and one with
        // a nameMin gets 1080 / 3 = 360.
        ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
        // nameMin must not be null here; an empty value hides the name line and shows name in the
        // nameMin slot.
        if (series.get(position).nameMin.equals("")) {
            holder.nameText.setVisibility(View.GONE);
            holder.minNameText.setText(series.get(position).name);
            lp.height = layoutManager.getWidth()/(layoutManager.getSpanCount()+2);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.minNameText.setText(series.get(position).nameMin);
            holder.nameText.setText(series.get(position).name);
            lp.height = layoutManager.getWidth()/layoutManager.getSpanCount();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_series , parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    public void setSeries(List<VideoSeriesDto> series) {
        this.series = series;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.series.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView minNameText;
        public TextView nameText;

        public OnItemListener listener;
        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            layout=itemView.findViewById(R.id.video_series_ll);
            minNameText=itemView.findViewById(R.id.name_min_textView);
            nameText=itemView.findViewById(R.id.name_textView);

            this.listener = listener;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookup uses the current series list, so a click after setSeries reports
                    // the entry now at that position.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onSeriesClick(series.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemListener {
        void onSeriesClick(VideoSeriesDto series);
    }

    public OnItemListener listener;
}
