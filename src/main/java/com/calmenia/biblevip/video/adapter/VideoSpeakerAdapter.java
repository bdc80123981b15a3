/*
 * Binds a list of speaker DTOs into a RecyclerView as icon-and-nickname cells and passes a tap on
 * a cell to an OnItemListener. The list is held by reference and is read at bind time, for the
 * item count and at click time, so it must stay in line with what the adapter last reported. Icons
 * are loaded through GlideHelper on bind, and the Glide request is cleared when a holder is
 * recycled.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeakerAdapter extends RecyclerView.Adapter<VideoSpeakerAdapter.ViewHolder> {
    public OnItemListener listener;
    public Context context;
    public List<VideoSpeakerDto> speakers;
    public int groupPosition;
    public GridLayoutManager layoutManager;

    public VideoSpeakerAdapter(Context context, List<VideoSpeakerDto> speakers, GridLayoutManager layoutManager, int groupPosition, OnItemListener listener) {
        this.context = context;
        this.speakers = speakers;
        this.groupPosition = groupPosition;
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speaker,
                parent, false);
        // The skin is applied once, at inflation, before the first bind, so each recycled view
        // keeps the skin it was created with.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // GlideHelper gets the icon URL, the fixed 31 and the default speaker image for both
        // trailing arguments; the nickname then comes from the same list entry.
        GlideHelper.showCornerImg(speakers.get(position).getIcon(), 31, holder.iconView,
                R.mipmap.zn_tv_default_speakers, R.mipmap.zn_tv_default_speakers);
        holder.nicknameView.setText(speakers.get(position).getNickname());
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request cancels any pending load for this view, so a reused holder
        // does not show or receive the previous speaker's icon.
        if (holder.iconView != null) {
            Glide.with(context).clear(holder.iconView);
        }
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // The recycler pool is keyed by view type, so a holder built for one position is only
        // reused for that same position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nicknameView;
        public OnItemListener listener;

        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_video_speaker_iv);
            nicknameView = itemView.findViewById(R.id.item_video_speaker_tv);

            this.listener = listener;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind; it is NO_POSITION
                    // while the item is being removed or a relayout is pending, and such clicks
                    // are dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onSpeakerClick(speakers.get(position));
                }
            });
        }
    }

    public interface OnItemListener {
        void onSpeakerClick(VideoSpeakerDto dto);
    }
}
