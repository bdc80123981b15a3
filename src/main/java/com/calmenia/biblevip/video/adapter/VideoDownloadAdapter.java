/*
 * Binds a list of VideoDownloadSelectModel entries into RecyclerView rows, each showing a type
 * label, a title with an optional size in parentheses, and a status icon. The adapter holds the
 * caller's list and click listener. onCreateViewHolder inflates and skins a row and hands the
 * listener to its ViewHolder, whose row click reports the adapter position back to the caller.
 * onBindViewHolder rereads the model and the dark-theme flag on every bind, so after changing a
 * model the caller must notify the adapter; setModels does this for a whole new list.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.model.VideoDownloadSelectModel;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoDownloadAdapter extends RecyclerView.Adapter<VideoDownloadAdapter.ViewHolder> {
    public Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, so it must not
     * be null.
     */
    public List<VideoDownloadSelectModel> models;
    public OnItemListener listener;

    public VideoDownloadAdapter(Context context, List<VideoDownloadSelectModel> models, OnItemListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(models.get(position).isDownloaded()) {
            holder.typeText.setText(context.getString(R.string.bible_voice));
        } else {
            holder.typeText.setText(context.getString(R.string.video));
        }
        // The size is appended only for enabled entries: a title T with size text S reads "T(S)",
        // while a disabled entry shows just T.
        if(models.get(position).isEnabled()) {
            holder.sizeText.setText(models.get(position).getTitle() + "(" + models.get(position).getSizeText() + ")");
        } else {
            holder.sizeText.setText(models.get(position).getTitle());
        }
        // Selected entries get the video_delete icon and the others get the video_load icon, each
        // in the variant matching PersonPre.getDark() at bind time.
        if(models.get(position).isSelected()) {
            holder.statusIcon.setImageResource(PersonPre.getDark()?R.mipmap.video_delete_dark:R.mipmap.video_delete_light);
        } else {
            holder.statusIcon.setImageResource(PersonPre.getDark()?R.mipmap.video_load_dark:R.mipmap.video_load_light);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_download, parent, false);
        // Skin injection runs only here, once per inflated row; binds do not repeat it.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    /**
     * Swaps in a new list and refreshes every row; the list is kept as given.
     */
    public void setModels(List<VideoDownloadSelectModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public OnItemListener listener;

        public TextView typeText;
        public TextView sizeText;
        public ImageView statusIcon;

        /**
         * Looks up the three views once and installs one click listener for the row's lifetime.
         * The listener it forwards to is the one captured when the row was created.
         */
        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);

            typeText = itemView.findViewById(R.id.media_type_tv);
            sizeText = itemView.findViewById(R.id.video_download_size_tv);
            statusIcon = itemView.findViewById(R.id.video_is_download_iv);

            this.listener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the row has
                    // no current position; such a tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClick(position);
                    }
                }
            });

        }
    }

    public interface OnItemListener {
        void onClick(int position);
    }

    public int index = 0;
}
