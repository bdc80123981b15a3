/*
 * Lists playback speed labels and marks one of them as selected through the item view's selected
 * state. A click only reports its adapter position to the listener. The highlight moves only when
 * the caller then calls setSelectedPosition, which rebinds every row.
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
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeedAdapter extends RecyclerView.Adapter<VideoSpeedAdapter.ViewHolder> {
    public Context context;
    public List<String> speeds;
    public OnItemListener listener;

    /**
     * An index into speeds that starts at 0, so the first label shows as selected until told
     * otherwise.
     */
    public int selectedPosition = 0;

    public VideoSpeedAdapter(Context context, List<String> speeds, OnItemListener listener) {
        this.context = context;
        this.speeds = speeds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speed,
                parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.speedView.setText(speeds.get(position));
        // Every bind resets the selected state, so a recycled row does not carry an old highlight;
        // the item layout's state-dependent drawables react to it.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return speeds.size();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is used because both the old and the new selected rows need rebinding.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView speedView;
        public OnItemListener listener;

        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            speedView = itemView.findViewById(R.id.video_speed_tv);

            this.listener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than at bind time, so it follows
                    // any shifts in the list.
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnItemListener {
        void onClick(int position);
    }
}
