/*
 * Drives a ListView of VideoDetailDto items in which the user ticks items to download. Per-item
 * state lives in two lists parallel to details, selections and progresses, which reset rebuilds to
 * false and 0 for every item; setDetails calls reset, so their lengths follow the current details.
 * getView reads that state plus the adapter-wide sizeType and audioMode to choose the size figure
 * and type tag, and overlays saved play progress from the records snapshot taken at construction.
 * Callers change state through selectAll, toggleSelection, setProgress and setSizeType, and only
 * setProgress leaves the redraw to them.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListDownloadAdapter extends BaseAdapter {
    public Context context;
    public List<VideoDetailDto> details;
    public List<Boolean> selections;

    /**
     * reset() can run before sizeType is assigned because progresses is built by its field
     * initializer, which runs before the constructor body even though it is declared at the end of
     * the class. selections must be created first because reset clears it.
     */
    public VideoListDownloadAdapter(Context context, List<VideoDetailDto> details, int sizeType, boolean audioMode) {
        this.context = context;
        this.details = details;
        this.selections = new ArrayList<>();
        reset();
        this.sizeType = sizeType;
        this.audioMode = audioMode;
        this.records = PersonPre.getVideoPlayRecords();
    }

    public List<Boolean> getSelections() {
        return selections;
    }

    /**
     * Afterwards selections.size() and progresses.size() both equal details.size(), with every row
     * unticked and at 0.
     */
    public void reset() {
        selections.clear();
        progresses.clear();
        for(VideoDetailDto detail : details) {
            selections.add(false);
            progresses.add(0L);
        }
    }

    // Formats seconds as mm:ss, or hh:mm:ss from one hour on, capped at 99:59:59
    public String formatTime(long seconds) {
        // Zero and negative inputs both show 00:00.
        if(seconds <= 0) {
            return "00:00";
        }
        // Example: 125 s gives minutes 2 and seconds 5. 3725 s gives hours 1, minutes 62 % 60 = 2
        // and seconds 3725 - 3600 - 120 = 5. 360000 s is 100 hours and hits the cap. Each part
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

    public void setDetails(List<VideoDetailDto> details) {
        this.details = details;
        reset();
        notifyDataSetChanged();
    }

    /**
     * Stores a percentage for the row but does not notify, so the figure appears only at the next
     * getView. position must lie within the list built by reset.
     */
    public void setProgress(long progress, int position) {
        progresses.set(position, progress);
    }

    public void selectAll(boolean selected) {
        allSelected = selected;
        for(int i=0; i<selections.size(); i++) {
            selections.set(i, selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one row, redraws, then recounts every flag so allSelected matches the list. With 3
     * rows of which 2 are ticked, ticking the third gives 3 == 3 and returns true, while unticking
     * a row returns false.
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
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder = null;
        // A new row is inflated, its views looked up and skinned once, and the holder stored as
        // the tag; a reused row just takes its holder back. Every field below is therefore set on
        // each call, so no value from the previous item survives.
        if(view == null) {
            view = LayoutInflater.from(context)
                        .inflate(R.layout.item_video_list_download , group, false);
            holder=new ViewHolder();
            holder.layout = view.findViewById(R.id.video_detail_ll);
            holder.coverImage = view.findViewById(R.id.video_detail_iv);
            holder.timeText = view.findViewById(R.id.video_detail_time_tv);
            holder.titleText = view.findViewById(R.id.video_detail_title_tv);
            holder.selectIcon = view.findViewById(R.id.video_select_iv);
            holder.sizeText = view.findViewById(R.id.video_detail_size_tv);
            holder.progressText = view.findViewById(R.id.video_download_progress);
            holder.divider = view.findViewById(R.id.item_video_divider);
            holder.typeText = view.findViewById(R.id.video_download_type_tv);

            SkinManager.getInstance().injectSkin(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        GlideHelper.showCornerImg(details.get(position).getIcon(), 2, holder.coverImage,
                         PersonPre.getDark()?R.mipmap.wd_tv_default_banner_dark:R.mipmap.wd_tv_default_banner_light,
                        !PersonPre.getDark()?R.mipmap.wd_tv_default_banner_light:R.mipmap.wd_tv_default_banner_dark);

        if(audioMode) {
            holder.typeText.setText(context.getString(R.string.bible_voice));
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue));
            holder.typeText.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_radius_2_blue));
        } else {
            holder.typeText.setText(context.getString(R.string.video));
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.tag_text_red));
            holder.typeText.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_radius_2_red));
        }
        // This plain length is overwritten below when a matching play record exists.
        holder.timeText.setText(details.get(position).getLen());
        holder.titleText.setText((details.get(position).getTitle()));
        // Progress shows only for ticked rows with a value above 0, so 42 shows "42%"; an unticked
        // row always clears it.
        if(selections.get(position)) {
            if(progresses.get(position) > 0) {
                holder.progressText.setText(String.valueOf(progresses.get(position)) + "%");
            } else {
                holder.progressText.setText("");
            }
            holder.selectIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_select_dark:R.mipmap.circle_select_light);
        } else {
            holder.progressText.setText("");
            holder.selectIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_unselect_dark:R.mipmap.circle_unselect_light);
        }
        // sizeType 0, 1 and any other value pick three different size getters, and audioMode picks
        // the audio getter of each pair (getUsw, getUmw, getUlw). The figure gets an M suffix.
        if(sizeType == 0) {
            if(audioMode) {
                holder.sizeText.setText(details.get(position).getUsw() + "M");
            } else {
                holder.sizeText.setText(details.get(position).getSw() + "M");
            }
        } else if(sizeType == 1){
            if(audioMode) {
                holder.sizeText.setText(details.get(position).getUmw() + "M");
            } else {
                holder.sizeText.setText(details.get(position).getMw() + "M");
            }
        } else {
            if(audioMode) {
                holder.sizeText.setText(details.get(position).getUlw() + "M");
            } else {
                holder.sizeText.setText(details.get(position).getLw() + "M");
            }
        }

        // Scans the whole records snapshot for an entry with this item's id and the same audio
        // flag, and the last match wins. The time line becomes played time, total length and
        // Math.round(progress / getLenss() * 100) as a percentage.
        for(MediaRecordModel record : this.records) {
                if (record.id.equals(details.get(position).getId()) && record.isAudio == audioMode) {
                    holder.timeText.setText(formatTime((long) record.progress) + "/" + details.get(position).getLen() + " (" + Math.round(record.progress / details.get(position).getLenss() * 100.0F) + "%)");
                }
        }

        // Only the last row hides the divider, and other rows set it back to visible because their
        // views may be reused from the last position.
        if(position == details.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Changes which size figure every row shows and redraws the list.
     */
    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public LinearLayout layout;
        public ImageView coverImage;
        public TextView timeText;
        public TextView titleText;
        public ImageView selectIcon;
        public TextView sizeText;
        public TextView progressText;
        public View divider;
        public TextView typeText;
    }

    /**
     * Set by selectAll and toggleSelection; reset does not clear it.
     */
    public boolean allSelected = false;
    public List<Long> progresses = new ArrayList<>();
    public int sizeType;
    /**
     * Read once in the constructor from PersonPre, and nothing in this class reloads it, so
     * progress saved later is not shown.
     */
    public List<MediaRecordModel> records;
    public boolean audioMode;
}
