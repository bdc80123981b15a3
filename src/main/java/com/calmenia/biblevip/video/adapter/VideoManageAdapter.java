/*
 * Lists saved play records in a RecyclerView, each row showing cover, title, played time with
 * percentage, a type tag and a size figure, and lets the user pick rows in an edit mode. A
 * selections list parallel to records holds one flag per row. reset rebuilds it to all false and
 * is called from the constructor and from setData, so its length follows records. setEditMode,
 * selectAll and toggleSelection change state and redraw every row. Row clicks only report a
 * position to the listener, which decides whether to toggle or open the item.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoManageAdapter extends RecyclerView.Adapter<VideoManageAdapter.ViewHolder> {
    public Context context;
    public List<MediaRecordModel> records;
    public List<Boolean> selections;

    /**
     * selections is created before reset() runs because reset clears and refills it; records must
     * not be null.
     */
    public VideoManageAdapter(Context context, List<MediaRecordModel> records, OnItemListener listener) {
        this.context = context;
        this.records = records;
        this.selections = new ArrayList<>();
        this.listener = listener;
        reset();
    }

    /**
     * Counts true flags, so [true, false, true] gives 2 and an empty list gives 0.
     */
    public int countSelected() {
        int count = 0;
        for(boolean selected : selections) {
            if(selected) {
                count++;
            }
        }
        return count;
    }

    public List<Boolean> getSelections() {
        return selections;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty or null cover skips the load entirely; onViewRecycled clears any earlier load
        // from a reused view.
        String cover = records.get(position).getDetail().getIcon();
        if(!TextUtils.isEmpty(cover)) {
            GlideHelper.showCornerImg(cover, 2, holder.coverImage,
                            PersonPre.getDark()?R.mipmap.wd_tv_default_banner_dark:R.mipmap.wd_tv_default_banner_light,
                            !PersonPre.getDark()?R.mipmap.wd_tv_default_banner_light:R.mipmap.wd_tv_default_banner_dark);
        }

        holder.titleText.setText(records.get(position).getDetail().getTitle());
        // Shows formatTime of the record's progress cast to long, the detail's length text, and
        // Math.round(progress / getLenss() * 100) as a percentage.
        holder.timeText.setText(formatTime((long)records.get(position).progress) + "/" + records.get(position).getDetail().getLen()
                + " (" +Math.round(records.get(position).progress/records.get(position).getDetail().getLenss()*100.0F) + "%)");

        // The tick icon is shown only in edit mode. Outside it the icon is GONE, so selection
        // flags stay in the list but are not shown.
        if(editMode) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(selections.get(position)) {
                holder.selectIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_select_dark:R.mipmap.circle_select_light);
            } else {
                holder.selectIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_unselect_dark:R.mipmap.circle_unselect_light);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        if(records.get(position).isAudio) {
            holder.typeText.setText(context.getString(R.string.bible_voice));
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue));
            holder.typeText.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_radius_2_blue));
        } else {
            holder.typeText.setText(context.getString(R.string.video));
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.tag_text_red));
            holder.typeText.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_radius_2_red));
        }

        // The size comes from each record's own sizeType rather than an adapter-wide one: 0, 1 or
        // any other value pick three getters, and isAudio picks the audio getter of each pair.
        if(records.get(position).sizeType == 0) {
            if(records.get(position).isAudio) {
                holder.sizeText.setText(records.get(position).getDetail().getUsw() + "M");
            } else {
                holder.sizeText.setText(records.get(position).getDetail().getSw() + "M");
            }
        } else if(records.get(position).sizeType == 1) {
            if(records.get(position).isAudio) {
                holder.sizeText.setText(records.get(position).getDetail().getUmw() + "M");
            } else {
                holder.sizeText.setText(records.get(position).getDetail().getMw() + "M");
            }
        } else {
            if(records.get(position).isAudio) {
                holder.sizeText.setText(records.get(position).getDetail().getUlw() + "M");
            } else {
                holder.sizeText.setText(records.get(position).getDetail().getLw() + "M");
            }
        }

        // Only the last row drops its divider; other rows set it back to visible because holders
        // are reused.
        if(position == records.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_video_manage,parent,false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder.coverImage != null){
            Glide.with(context).clear(holder.coverImage);
        }
    }

    /**
     * Every record starts unticked; allSelected is left as it was.
     */
    public void reset() {
        selections.clear();
        for(MediaRecordModel record : records) {
            selections.add(false);
        }
    }

    // Formats seconds as mm:ss, or hh:mm:ss from one hour on, capped at 99:59:59
    public String formatTime(long seconds) {
        if(seconds <= 0) {
            return "00:00";
        }
        // Example: 59 s is 0 minutes and 59 seconds. 7384 s gives 2 hours, 123 % 60 = 3 minutes
        // and 7384 - 7200 - 180 = 4 seconds. 99 hours is the most shown before the cap. Each part
        // goes through Tools.unitFormat.
        if(seconds/60 < 60) {
            return Tools.unitFormat(seconds/60) +":" +Tools.unitFormat(seconds%60);
        } else {
            if(seconds/3600 > 99) {
                return "99:59:59";
            }
            return Tools.unitFormat(seconds/3600) +":"+ Tools.unitFormat(seconds/60%60) +":" +Tools.unitFormat(seconds - 3600*(seconds/3600) - 60*(seconds/60%60));
        }
    }

    /**
     * Switching edit mode redraws every row so the tick icons appear or disappear; the flags
     * themselves are untouched.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        allSelected = selected;
        for(int i=0; i<selections.size(); i++) {
            selections.set(i, selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one flag, redraws, then recounts. With 4 records and 3 ticked, ticking the fourth
     * returns true and sets allSelected. position must lie within the list built by reset.
     */
    public boolean toggleSelection(int position) {
        selections.set(position, !selections.get(position));
        notifyDataSetChanged();
        int selectCount = 0;
        for(boolean sel : selections) {
            if(sel) {
                selectCount++;
            }
        }
        allSelected = selectCount == selections.size();
        return allSelected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the records and drops all previous ticks through reset before redrawing.
     */
    public void setData(List<MediaRecordModel> records) {
        this.records = records;
        reset();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public ImageView coverImage;
        public ImageView selectIcon;
        public TextView timeText;
        public TextView titleText;
        public TextView typeText;
        public TextView sizeText;
        public View divider;

        public OnItemListener listener;
        /**
         * Looks up the row's views once and attaches one click listener that forwards to the
         * listener captured when the row was created.
         */
        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            layout=itemView.findViewById(R.id.video_manage_ll);
            coverImage=itemView.findViewById(R.id.video_manage_iv);
            selectIcon = itemView.findViewById(R.id.video_select_iv);
            timeText=itemView.findViewById(R.id.video_manage_time_tv);
            titleText=itemView.findViewById(R.id.video_manage_title_tv);
            typeText = itemView.findViewById(R.id.video_manage_type_tv);
            sizeText = itemView.findViewById(R.id.video_manage_size_tv);
            divider = itemView.findViewById(R.id.item_video_divider);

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

    public OnItemListener listener;

    /**
     * Starts false, so rows hide their tick icons until setEditMode(true).
     */
    public boolean editMode = false;
    public boolean allSelected = false;
}
