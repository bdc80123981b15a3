/*
 * Backs a drag-sortable list of downloaded Bible translations on the contrast screen, where each
 * row shows whether the translation is included in the contrast, its contrast text color and its
 * reading voice and speed. Three pieces of state are mirrored in PersonPre: selectedIds, colorMap
 * and voiceMap, each saved as soon as it changes. Clicks on a row's parts go to the
 * OnViewClickListener with the view id and current adapter position. Setters such as
 * setContrastColor and setContrastVoice save a change and then redraw the affected row.
 */
package com.calmenia.biblevip.home.contrast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContrastDownloadAdapter extends GestureAdapter<BibleV2ItemDto, GestureViewHolder> {

    /**
     * Latest known versions keyed by translation id, read when a row is bound to decide whether it
     * gets a new-version tag; entries are added but never removed here.
     */
    public Map<String, BibleV2ItemDto> newVersionMap = new HashMap<>();

    public Context context;
    public LayoutInflater inflater;
    public Gson gson;
    public OnViewClickListener viewClickListener;
    /**
     * Ids of the translations included in the contrast; toggleContrast never removes the last
     * remaining id.
     */
    public Set<String> selectedIds ;
    public ContrastTranslateChooseActivity activity;
    /**
     * voiceMap values have the form "voice%speed"; colorMap values are either a palette index or a
     * string whose part before "_" is a color int.
     */
    public Map<String, String> voiceMap, colorMap;
    public Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();
    public boolean deleteMode = false;

    /**
     * The activity must be a ContrastTranslateChooseActivity, because it is cast here and later
     * asked for its voice list. Both maps share one try block: if the voice JSON fails to parse or
     * yields null, the color map is not loaded either, but if only the color JSON fails, the
     * voices already loaded stay.
     */
    @SuppressLint("UseSparseArrays")
    public ContrastDownloadAdapter(Activity context) {
        super();
        this.context = context;
        activity = (ContrastTranslateChooseActivity) context;
        voiceMap = new HashMap<>();
        colorMap = new HashMap<>();
        inflater = LayoutInflater.from(this.context);
        gson = new Gson();
        selectedIds = new HashSet<>(PersonPre.getContrastList());
        try {
            String voice = PersonPre.getContrastVoiceMap();
            String color = PersonPre.getContrastColorMap();
            voiceMap.putAll(gson.fromJson(voice, mapType));
            colorMap.putAll(gson.fromJson(color, mapType));
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Every id lookup reads getData().get(position), so the list entry must be removed last. The
     * translation's selection, color and voice are dropped and saved, and the whole list is
     * redrawn because later positions shift by one.
     */
    public void removeItem(int position) {
        selectedIds.remove(getData().get(position).getId());
        colorMap.remove(getData().get(position).getId());
        voiceMap.remove(getData().get(position).getId());
        PersonPre.saveContrastList(selectedIds);
        PersonPre.saveContrastColorMap(gson.toJson(colorMap));
        PersonPre.saveContrastVoiceMap(gson.toJson(voiceMap));
        getData().remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from storage in its stored order and redraws every row, so the check
     * marks match what is saved.
     */
    public void reloadSelectedIds(){
        selectedIds = new LinkedHashSet<>(PersonPre.getContrastList());
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean mode) {
        this.deleteMode = mode;
        notifyDataSetChanged();
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * The version map is filled before setData, so the first bind already sees it.
     */
    public void setDataWithNewVersions(List<BibleV2ItemDto> list, List<BibleV2ItemDto> newVersionList) {
        for (BibleV2ItemDto it : newVersionList) {
            newVersionMap.put(it.getId(), it);
        }
        setData(list);
    }

    /**
     * 对照颜色
     */
    public void setContrastColor(String tid, String mColor) {
        // "defaultColor" deletes the entry so the row falls back to the theme's gray text. Any
        // other value is stored as given and must match one of the formats read in
        // onBindViewHolder. The row is located by id because dragging can change positions.
        if (mColor.equals("defaultColor")) {
            colorMap.remove(tid);
        } else {
            colorMap.put(tid, mColor);
        }
        PersonPre.saveContrastColorMap(gson.toJson(colorMap));

        notifyItemChanged(indexOfId(tid));

    }


    /**
     * 对照显示
     */
    public void toggleContrast(int pos) {
        // Deselecting is refused with a toast when this is the only selected translation.
        // Otherwise the id flips in or out, and the selection is saved before the row is redrawn.
        if (selectedIds.contains(getItem(pos).getId())) {
            if (selectedIds.size() == 1) {
                ToastUtil.showMessage(context, R.string.at_least_one_contrast);
                return;
            }
            selectedIds.remove(getItem(pos).getId());
        } else {
            selectedIds.add(getItem(pos).getId());
        }
        PersonPre.saveContrastList(selectedIds);
        notifyItemChanged(pos);
    }

    /**
     * The value is stored unchanged, so callers pass the full "voice%speed" string that
     * onBindViewHolder splits.
     */
    public void setContrastVoice(String tid, String aid) {
        voiceMap.put(tid, aid);
        PersonPre.saveContrastVoiceMap(gson.toJson(voiceMap));
        notifyItemChanged(indexOfId(tid));
    }

    @Override
    public void onBindViewHolder(@NonNull GestureViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        super.onBindViewHolder(holder, position);
        final ViewHolder mHolder = (ViewHolder) holder;
        final BibleV2ItemDto item = getItem(position);
        // Colors, icons and listeners are reassigned on every bind because holders are recycled
        // and the dark setting may have changed.
        mHolder.nameText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        mHolder.dragIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
        mHolder.deleteIcon.setImageResource(PersonPre.getDark()?R.drawable.dl_home_delete_dark:R.drawable.dl_home_delete_light);
        mHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        mHolder.selectIcon.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(context,"download_select_"+PersonPre.getStyleColor()));
        if (selectedIds.contains(item.getId())) {
            mHolder.selectIcon.setSelected(true);
        } else {
            mHolder.selectIcon.setSelected(false);
        }
        if (deleteMode){
            mHolder.dragIcon.setVisibility(View.GONE);
            mHolder.deleteIcon.setVisibility(View.VISIBLE);
        }else {
            mHolder.dragIcon.setVisibility(View.VISIBLE);
            mHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Click handlers read getAdapterPosition() at click time instead of the bound position, so
        // a row moved by dragging reports where it is now. The listener must be set before any
        // click, since it is called unchecked.
        mHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = mHolder.getAdapterPosition();
                viewClickListener.onViewClick(v.getId(), pos);
                toggleContrast(pos);
            }
        });
        mHolder.nameText.setText(item.getTitle());
        // The tag is appended only when the latest known version number is higher than the row's
        // own, and never for bible_cuv_simple. setText above runs first, so each bind starts from
        // a bare title. The size span's true flag makes 11 a dp value.
        if (newVersionMap.get(item.getId()) != null && newVersionMap.get(item.getId()).getVers() > item.getVers() && (!item.getId().equals("bible_cuv_simple"))) {
            String newVersionTxt = "(" + context.getString(R.string.new_version) + ")";
            SpannableString sp = new SpannableString(newVersionTxt);
            // 设置字体前景色
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor()))), 0, newVersionTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(11, true), 0, newVersionTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.nameText.append(sp);
        }

        mHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon reports the fixed id 1 rather than its view id.
                viewClickListener.onViewClick(1, mHolder.getAdapterPosition());
            }
        });

        mHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), mHolder.getAdapterPosition());
            }
        });
        mHolder.container.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));

        mHolder.colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), mHolder.getAdapterPosition());
            }
        });

        mHolder.voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), mHolder.getAdapterPosition());
            }
        });

        mHolder.speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), mHolder.getAdapterPosition());
            }
        });

        mHolder.voiceText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_color_not_dark:R.color.text_color_not_light));
        mHolder.speedText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_color_not_dark:R.color.text_color_not_light));


        // For example, "12%3" has two parts and an all-digit first part, so the text-to-speech
        // label is shown. "abc%3" shows the name getVoiceName finds for aid "abc". In both cases
        // the speed comes from Integer.parseInt of the second part, here 3. A value with any other
        // number of parts, an empty value or no entry hides both labels.
        if (voiceMap.containsKey(getItem(position).getId())) {
            if(!TextUtils.isEmpty(voiceMap.get(getItem(position).getId()))){
                String[] items = voiceMap.get(getItem(position).getId()).split("%");
                if (items.length == 2) {
                    if (TextUtils.isDigitsOnly(items[0])) {
                        mHolder.voiceText.setText(context.getString(R.string.tts_read));
                        mHolder.voiceText.setVisibility(View.VISIBLE);
                        mHolder.speedText.setVisibility(View.VISIBLE);
                    } else {
                        String voice = getVoiceName(item.getId(), items[0]);
                        mHolder.voiceText.setText(voice);
                        mHolder.voiceText.setVisibility(View.VISIBLE);
                        mHolder.speedText.setVisibility(View.VISIBLE);
                    }
                    mHolder.speedText.setText(String.format("%s%s", context.getString(R.string.voice_speed), NumSetUtils.speedText(Integer.parseInt(items[1]))));
                }else {
                    mHolder.voiceText.setText(context.getString(R.string.voice_read_type_choose));
                    mHolder.voiceText.setVisibility(View.GONE);
                    mHolder.speedText.setVisibility(View.GONE);
                }
            }else {
                mHolder.voiceText.setText(context.getString(R.string.voice_read_type_choose));
                mHolder.voiceText.setVisibility(View.GONE);
                mHolder.speedText.setVisibility(View.GONE);
            }
        } else {
            mHolder.speedText.setVisibility(View.GONE);
            mHolder.voiceText.setVisibility(View.GONE);
            mHolder.voiceText.setText(context.getString(R.string.voice_read_type_choose));
        }

        mHolder.colorText.setText(context.getString(R.string.contrast_color_name));
        // A value containing "_" uses the integer before the first "_" directly as the color, so
        // "123_4" sets color int 123. Otherwise the whole value is an index into
        // NumSetUtils.contrastTextColor(), so "2" takes its third entry.
        if (colorMap.containsKey(getItem(position).getId())) {
            String color = colorMap.get(getItem(position).getId());
            if(TextUtils.isEmpty(color)){
                mHolder.colorText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }else {
                if (color.contains("_")) {
                    mHolder.colorText.setTextColor(Integer.parseInt(color.split("_")[0]));
                } else {
                    mHolder.colorText.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(color)]);
                }
            }
        } else {
            mHolder.colorText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        }


    }

    /**
     * Appends the translation as selected; only the selection is saved, and its color and voice
     * stay unset.
     */
    public void addContrast(BibleV2ItemDto item){
        selectedIds.add(item.getId());
        PersonPre.saveContrastList(selectedIds);
        getData().add(item);
        notifyDataSetChanged();
    }

    /**
     * bible_cuvs_simple is looked up under bible_cuv_simple. The loop scans every entry, so the
     * last one matching both ids wins, and "" is returned when none match.
     */
    public final String getVoiceName(String id, String aid) {
        String name = "";
        if("bible_cuvs_simple".equals(id)){
            id = "bible_cuv_simple";
        }
        for (VerseVoiceDto dto : activity.getVerseVoiceList()) {
            if (dto.getTid().equals(id)&&dto.getAid().equals(aid)) {
                name = dto.getAnamem();
            }
        }
        return name;
    }

    public Map<String, String> getColorMap() {
        return colorMap;
    }

    public Map<String, String> getVoiceMap() {
        return voiceMap;
    }

    /**
     * Linear search of the current list; returns -1 when the id is absent.
     */
    public int indexOfId(String id) {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_contrast_loaded, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Views are bound by xUtils injection from the annotated ids. A row can be dragged only by its
     * drag handle and never swiped.
     */
    public class ViewHolder extends GestureViewHolder {

        @ViewInject(R.id.down_container)
        public CardView container;

        @ViewInject(R.id.bible_name)
        public TextView nameText;

        @ViewInject(R.id.down_select)
        public ImageView selectIcon;

        @ViewInject(R.id.drag_view)
        public ImageView dragIcon;

        @ViewInject(R.id.contrast_color)
        public TextView colorText;

        @ViewInject(R.id.contrast_voice)
        public TextView voiceText;

        @ViewInject(R.id.contrast_voice_speed)
        public TextView speedText;

        @ViewInject(R.id.center_line)
        public View centerLine;

        @ViewInject(R.id.delete_view)
        public ImageView deleteIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

        @Nullable
        @Override
        public View getDraggableView() {
            return dragIcon;
        }

        @Override
        public boolean canDrag() {
            return true;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }
    }


}
