/*
 * Displays a list of Bible translations that the user can reorder, showing for each one whether it
 * is selected, whether it has audio and whether a newer version exists. The caller supplies the
 * list of selected IDs; add, remove and toggle change it in place and save the selected items, in
 * adapter order, as JSON through PersonPre.saveTransList. setSelectedIds and setClickListener must
 * be called before rows are bound or tapped, because binding and the listeners read both fields
 * directly. Edit mode shows delete icons and hides drag handles, and setting it redraws every row.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TranslateDownloadAdapter extends GestureAdapter<BibleV2ItemDto, GestureViewHolder> {
    public Context context;
    public Gson gson;
    /**
     * The caller owns this list and it is changed in place, so the caller sees every selection
     * change.
     */
    public List<String> selectedIds;
    public RecycleClickListener<BibleV2ItemDto> clickListener;

    public ArrayList<BibleV2ItemDto> items = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Set to true when a row's select icon is tapped; it is never reset inside this adapter.
     */
    public boolean changed = false;
    public boolean editMode = false;

    public TranslateDownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Walks the adapter data rather than selectedIds, so the result follows the on-screen
     * (dragged) order. Selected IDs with no matching row are left out. Example: data [b, a, c]
     * with selected {a, b} gives [b, a].
     */
    public List<BibleV2ItemDto> getSelectedItems() {
        List<BibleV2ItemDto> items = new ArrayList<>();
        for(int i=0;i<getData().size();i++){
            if(selectedIds.contains(getItem(i).getId())){
                items.add(getItem(i));
            }
        }
        return items;
    }

    // Map item ID → latest version
    public Map<String,Long> latestVersions;

    /**
     * Theme colors are read once, when the holder is created, so a recycled holder keeps the theme
     * that was active at that time.
     */
    public class ViewHolder extends GestureViewHolder {
        public ImageView selectIcon;//下载选择按钮
        public TextView bookNameText;//圣经标题名称
        public ImageView dragIcon, deleteIcon;//拖拽排序或删除
        public CardView container;//整体布局
        public TextView newVersionText;//更新版本标记
        public TextView abbrLangText;//圣经编码及语言
        public ImageView voiceIcon, viewIcon;//声音标记，预览圣经
        public ViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.img_down_select);
            bookNameText = itemView.findViewById(R.id.tv_bible_book_name);
            dragIcon = itemView.findViewById(R.id.img_drag_view);
            deleteIcon = itemView.findViewById(R.id.img_delete_view);
            container = itemView.findViewById(R.id.down_container);
            newVersionText = itemView.findViewById(R.id.tv_new_version_notice);
            abbrLangText = itemView.findViewById(R.id.tv_hot_text);
            voiceIcon = itemView.findViewById(R.id.img_voice_has);
            viewIcon = itemView.findViewById(R.id.img_see_view);

            // apply themed colors
            bookNameText.setTextColor(getContext(TranslateDownloadAdapter.this).getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            dragIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            deleteIcon.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            // In the light theme the drawable and the color below are looked up by building a
            // resource name from the current style color.
            selectIcon.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(getContext(TranslateDownloadAdapter.this), "download_select_" + PersonPre.getStyleColor()));
            abbrLangText.setTextColor(ContextCompat.getColor(getContext(TranslateDownloadAdapter.this), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            viewIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_restore_dark : R.drawable.home_restore_light);
            container.setCardBackgroundColor(ContextCompat.getColor(getContext(TranslateDownloadAdapter.this), PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            newVersionText.setTextColor(ContextCompat.getColor(getContext(TranslateDownloadAdapter.this), PersonPre.getDark() ?
                    R.color.bible_color_dark : UIUtils.getColorId(getContext(TranslateDownloadAdapter.this), "bible_color_" + PersonPre.getStyleColor())));
        }

        @Nullable
        @Override
        public View getDraggableView() {
            // Dragging starts only from this handle, and the handle is GONE in edit mode, so rows
            // can't be dragged while delete icons are shown.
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

    /**
     * The ID is unselected before saving, so the removed item is left out of the saved JSON even
     * though it is still in the data at that moment.
     */
    public void removeItem(int position){
        BibleV2ItemDto item = getData().get(position);
        selectedIds.remove(item.getId());
        PersonPre.saveTransList(gson.toJson(getSelectedItems()));
        getData().remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_down, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the flag it was given, because the result of the assignment is returned.
     */
    public static boolean setChanged(TranslateDownloadAdapter adapter, boolean flag) {
        return adapter.changed = flag;
    }

    public static RecycleClickListener getClickListener(TranslateDownloadAdapter adapter) {
        return adapter.clickListener;
    }

    public static Context getContext(TranslateDownloadAdapter adapter) {
        return adapter.context;
    }

    public void setLatestVersions(Map<String,Long> versions) {
        this.latestVersions = versions;
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        notifyDataSetChanged();
    }

    /**
     * The item is captured as final in each listener, so a tap acts on the item bound here. A
     * later replaceItem rebinds the row with the new item.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(GestureViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewHolder h = (ViewHolder) holder;
        final BibleV2ItemDto item = getItem(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        // Edit mode swaps the drag handle for the delete icon, so the two are never visible
        // together.
        if(editMode){
            h.deleteIcon.setVisibility(View.VISIBLE);
            h.dragIcon.setVisibility(View.GONE);
        }else{
            h.deleteIcon.setVisibility(View.GONE);
            h.dragIcon.setVisibility(View.VISIBLE);
        }

        if (item.getAudios() == 1) {
            h.voiceIcon.setVisibility(View.VISIBLE);
        } else {
            h.voiceIcon.setVisibility(View.GONE);
        }

        // The preview icon appears only for selected translations.
        if (this.selectedIds.contains(item.getId())) {
            h.selectIcon.setSelected(true);
            h.bookNameText.setSelected(true);
            h.viewIcon.setVisibility(View.VISIBLE);
        } else {
            h.bookNameText.setSelected(false);
            h.selectIcon.setSelected(false);
            h.viewIcon.setVisibility(View.GONE);
        }
        h.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChanged(TranslateDownloadAdapter.this, true);
                toggleSelect(item.getId());
            }
        });
        // Check for updates against the latest version map; -1 when unknown
        long serverVersion = -1;
        try {
            // If the map lacks the ID, get returns null and unboxing it throws. The catch keeps -1
            // in that case.
            serverVersion = latestVersions.get(item.getId());
        } catch(Exception e){
            e.printStackTrace();
        }
        // Example: a local version of 3 with a server version of 5 shows the tag. A server version
        // of 3, or -1 when unknown, hides it.
        boolean hasNewVersions = serverVersion >= 0 && item.getVers() < serverVersion;

        h.bookNameText.setText(item.getTitle());//名称
        if (hasNewVersions) {
            h.newVersionText.setVisibility(View.VISIBLE);
            h.newVersionText.setText(String.format("(%s)", context.getString(R.string.new_version)));//设置版本标记
        } else {
            h.newVersionText.setVisibility(View.GONE);
        }
        h.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon is sent to the listener's long-click callback, not to a separate
                // delete callback.
                getClickListener(TranslateDownloadAdapter.this).onItemLongClick(item);
            }
        });
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code argument tells the two click paths apart: 0 is a tap on the card and 1
                // is a tap on the preview icon.
                getClickListener(TranslateDownloadAdapter.this).onItemClick(item, 0);
            }
        });
        h.viewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClickListener(TranslateDownloadAdapter.this).onItemClick(item, 1);
            }
        });
        h.abbrLangText.setText(item.getAbbr() + " " + item.getLang());
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setClickListener(RecycleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setData(List<BibleV2ItemDto> data) {
        // A null list is ignored and the current rows stay as they are.
        if (data == null) return;
        super.setData(data);
    }

    public void addItem(BibleV2ItemDto pItem) {
        getData().add(pItem);
        // The ID is added only once, so adding an item whose ID is already selected does not
        // duplicate the ID.
        if (!selectedIds.contains(pItem.getId())) {
            selectedIds.add(pItem.getId());
        }
        PersonPre.saveTransList(gson.toJson(getSelectedItems()));
        notifyDataSetChanged();
    }

    /**
     * Flips one ID's selection but never leaves the selection empty. Example: with selection [a],
     * toggling a shows a toast and changes nothing. With [a, b], toggling a leaves [b] and saves
     * it.
     */
    public void toggleSelect(String id) {
        if (id == null) {
            return;
        }
        if (selectedIds.contains(id)) {
            if (selectedIds.size() <= 1) {
                ToastUtil.showMessage(context, context.getString(R.string.please_choose_one_bible));
                return;
            } else {
                selectedIds.remove(id);
            }
        } else {
            selectedIds.add(id);
        }
        // Only a hosting ResourceManageActivity is told that the Bible selection changed. Other
        // contexts just get the save and the redraw.
        if (context instanceof ResourceManageActivity) {
            ((ResourceManageActivity) context).setBibleChanged(true);
        }
        PersonPre.saveTransList(gson.toJson(getSelectedItems()));
        notifyDataSetChanged();
    }

    /**
     * Neither the selection nor the saved JSON changes here, and only the row at this index is
     * redrawn.
     */
    public void replaceItem(int index, BibleV2ItemDto newItem) {
        getData().set(index, newItem);
        notifyItemChanged(index);
    }

    /**
     * Linear scan that returns the first row whose ID equals id, or -1 if there is none. Every
     * row's ID must be non-null, because equals is called on it.
     */
    public int indexOfId(String id) {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId().equals(id)) return i;
        }
        return -1;
    }

}
