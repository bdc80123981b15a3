/*
 * Lists video series names as clickable titles and passes the tapped series object to an
 * OnItemListener. The series list is held by reference and is read for the count, on bind and on
 * click.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoTopAdapter extends RecyclerView.Adapter<VideoTopAdapter.ViewHolder> {
    public OnItemListener listener;
    public Context context;
    public List<VideoSeriesDto> series;

    public VideoTopAdapter(Context context, List<VideoSeriesDto> series, OnItemListener listener) {
        this.context = context;
        this.series = series;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, then applies the skin
        // before the holder is built.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_top, parent,
                false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleView.setText(series.get(position).name);
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    @Override
    public long getItemId(int i) {
        // Item ids are positions, so an id identifies a slot, not a series, and stays with its
        // index if the list changes.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public OnItemListener listener;

        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.video_top_tv);

            this.listener = listener;
            // The click listener is set on the title TextView, not on the whole item, so only taps
            // within the title's bounds are reported.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is skipped so that a tap during removal or a pending relayout
                    // does not index the list with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onSeriesClick(series.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemListener {
        void onSeriesClick(VideoSeriesDto dto);
    }
}
