/*
 * Shows a list of VideoDetailDto.Fms sections in a RecyclerView, each row with a title from getFt
 * and a position text from getFs. The adapter keeps the caller's list and listener. setSections
 * replaces the list and redraws, and a row click passes the adapter position to the listener.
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
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSectionAdapter extends RecyclerView.Adapter<VideoSectionAdapter.ViewHolder> {
    public Context context;
    /**
     * Held by reference; getItemCount reads its size, so it must not be null.
     */
    public List<VideoDetailDto.Fms> sections;
    public VideoSectionAdapter(Context context, List<VideoDetailDto.Fms> sections, OnItemListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleText.setText((sections.get(position).getFt()));
        holder.positionText.setText((sections.get(position).getFs()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_section , parent, false);
        // Skin injection runs once per inflated row, not on each bind.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    public void setSections(List<VideoDetailDto.Fms> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView positionText;

        public OnItemListener listener;
        /**
         * The click listener is the one passed in when the row is created, so replacing the
         * adapter's listener field later does not reach rows already built.
         */
        public ViewHolder(@NonNull View itemView,OnItemListener listener) {
            super(itemView);
            titleText=itemView.findViewById(R.id.video_section_title_tv);
            positionText = itemView.findViewById(R.id.video_section_position_tv);

            this.listener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnItemListener {
        void onClick(int position);
    }

    public OnItemListener listener;
}
