/*
 * Shows the downloaded annotation sets as a draggable list in which each row can be selected,
 * opened, previewed or deleted. The selected ids live in a list handed in through setSelectedIds,
 * and every change to that list is written back to PersonPre as JSON. The id of the annotation
 * being read is also kept in PersonPre, and it is moved to a selected entry or to an empty string
 * whenever it falls out of the selection. Deleting or adding rows also rewrites the stored
 * download list from getData(). setSelectedIds must be called before any row is bound or toggled,
 * and setClickListener before any row is tapped, since both are used without null checks.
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
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationNDownloadAdapter extends GestureAdapter<BibleAnnotationDto ,GestureViewHolder> {
    public ArrayList<BibleAnnotationDto> annotations = new ArrayList<>();
    public Context context;
    public List<String> selectedIds;
    /**
     * Set to true whenever the select icon of a row is tapped; nothing in this class sets it back
     * to false.
     */
    public boolean clicked = false;
    public Gson gson;
    public boolean editMode = false;
    /**
     * Maps an annotation id to the newest version number known for it; it stays null until
     * setLatestVersions is called, and hasNewVersion copes with that.
     */
    public Map<String,Long> latestVersions;
    public LayoutInflater inflater;
    public RecycleClickListener<BibleAnnotationDto> clickListener;

    /**
     * Looks up the row views once and themes the icons and text colors at creation from the
     * dark-mode flag and the style color; rebinding does not refresh these.
     */
    public class ViewHolder extends GestureViewHolder {
        public ImageView selectView;
        public TextView nameText;
        public ImageView dragView, deleteView, hotView ,seeView;
        public CardView containerView;
        public TextView hotText , newVersionText;

        public ViewHolder(View itemView) {
            super(itemView);
            selectView = itemView.findViewById(R.id.down_select);
            nameText = itemView.findViewById(R.id.bible_book_name);
            dragView = itemView.findViewById(R.id.drag_view);
            deleteView = itemView.findViewById(R.id.delete_view);
            containerView = itemView.findViewById(R.id.down_container);
            hotView = itemView.findViewById(R.id.load_hot);
            newVersionText = itemView.findViewById(R.id.new_version_notice);
            hotText = itemView.findViewById(R.id.hot_text);
            seeView = itemView.findViewById(R.id.see_view);
            seeView.setImageResource(PersonPre.getDark()? R.drawable.home_restore_dark:R.drawable.home_restore_light);

            nameText.setTextColor(context.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            hotText.setTextColor(context.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
            dragView.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark:R.drawable.home_sort_light);
            deleteView.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark: R.drawable.dl_home_delete_light);
            // In light mode the select icon is found by resource name, built from the prefix plus
            // the current style color.
            selectView.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark:UIUtils.getResId(context,"download_select_" + PersonPre.getStyleColor()));
        }

        /**
         * Rows can be reordered by dragging but not swiped away; getDraggableView limits the drag
         * start to the handle icon.
         */
        @Override
        public boolean canDrag() {
            return true;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }

        @Nullable
        @Override
        public View getDraggableView() {
            return dragView;
        }
    }

    public AnnotationNDownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
    }

    /**
     * A row counts as outdated only when a positive latest version is known and the local version
     * is lower: local 3 against latest 5 gives true, while local 5 against latest 5, or no entry
     * at all, gives false.
     */
    public final boolean hasNewVersion(BibleAnnotationDto anno) {
        long latest = -1;
        try {
            // Unboxing a missing entry, or reading from a null map, throws NullPointerException;
            // the catch leaves latest at -1, so the method returns false.
            latest = latestVersions.get(anno.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latest > 0 && anno.getVersion() < latest;
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_bible_download, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The item must be read before it is removed, because its id is needed to drop it from the
     * selection; the selection and the download list are each saved to PersonPre.
     */
    public void deleteAt(int position) {
        BibleAnnotationDto bibleAnnotationDto = getData().get(position);
        //已选中的要取消选中
        selectedIds.remove(bibleAnnotationDto.getId());

        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
        // If the deleted item was the one being read, reading moves to the first remaining
        // selected id, or to an empty string when nothing is selected.
        if (!selectedIds.contains(PersonPre.getAnnotationReadId())) {
            if (selectedIds.isEmpty())
                PersonPre.saveAnntaationReadId("");
            else
                PersonPre.saveAnntaationReadId(selectedIds.get(0));
        }
        getData().remove(position);

        //从本地存储下删除对应资源
        PersonPre.saveAnnotationDownList2(gson.toJson(getData()));
        // A full refresh rather than a single-item removal, so every row rebinds and its click
        // handlers capture the item now at that position.
        notifyDataSetChanged();
    }

    /**
     * Keeps only the selected ids that belong to a row still in the list, in list order and
     * without duplicates: selected [b, x, a] with rows [a, b] becomes [a, b]. The list object
     * itself is refilled, so callers holding it see the change.
     */
    public void removeStaleSelections() {
        List<String> goodIds = new ArrayList<>();
        for (BibleAnnotationDto anno : getData()) {
            if (selectedIds.contains(anno.getId()) && !goodIds.contains(anno.getId()))
                goodIds.add(anno.getId());
        }

        selectedIds.clear();
        selectedIds.addAll(goodIds);
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
    }

    public void setLatestVersions(Map<String, Long> latestVersions) {
        this.latestVersions = latestVersions;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public void onBindViewHolder(final GestureViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        super.onBindViewHolder(holder, position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        final BibleAnnotationDto dto = getItem(position);
        // A selected row highlights its icon and name and shows the preview icon; an unselected
        // one hides it.
        if (selectedIds.contains(getItem(position).getId())) {
            viewHolder.selectView.setSelected(true);
            viewHolder.nameText.setSelected(true);
            viewHolder.seeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameText.setSelected(false);
            viewHolder.selectView.setSelected(false);
            viewHolder.seeView.setVisibility(View.GONE);
        }

        //注释切换
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                toggleSelect(dto.getId());
            }
        });

        int hot = dto.getHots();
        // Ratings 1 to 10 map to a drawable looked up by name, so 4 gives rating_start_4; anything
        // else, such as 0 or 12, falls back to the first rating image.
        if (hot > 0 && hot < 11) {
            String hotImg = "rating_start_" + hot;
            viewHolder.hotView.setImageResource(UIUtils.getResId(context, hotImg));
        } else {
            viewHolder.hotView.setImageResource(R.drawable.rating_start_1);
        }
        viewHolder.nameText.setText(dto.getName());

        //更新更高版本标识
        if (hasNewVersion(dto)) {
            viewHolder.newVersionText.setVisibility(View.VISIBLE);
            viewHolder.newVersionText.setText(String.format("(%s)",context.getString(R.string.new_version)));
            int colorId = PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor());
            viewHolder.newVersionText.setTextColor(ContextCompat.getColor(context,colorId));
        } else {
            viewHolder.newVersionText.setVisibility(View.GONE);
        }

        // Edit mode swaps the drag handle for the delete icon, so rows cannot be dragged while
        // deletion is offered.
        if (editMode) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.dragView.setVisibility(View.GONE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
            viewHolder.dragView.setVisibility(View.VISIBLE);
        }

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon is reported to the listener as a long click on the item; this
                // adapter does not remove the row itself.
                clickListener.onItemLongClick(dto);
            }
        });

        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument tells the listener which part was tapped: 0 for the card, 2
                // for the preview icon.
                clickListener.onItemClick(dto,0);
            }
        });

        viewHolder.seeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(dto,2);
            }
        });

        viewHolder.containerView.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark()?R.color.dark_default_color:R.color.white));
        //版本名称、语言
        viewHolder.hotText.setText(dto.getNameMin() + " " + dto.getLanguage());
    }

    @Override
    public void setData(List<BibleAnnotationDto> data) {
        // A null list is ignored, so the rows already shown stay in place.
        if (data == null)
            return;
        super.setData(data);
    }

    /**
     * Appends the item, selects it if it was not already selected, and points reading at the first
     * selected id when the current one is not selected. The selection cannot be empty at that
     * point, since the new id was just added. Both lists are then saved.
     */
    public void addAnnotation(BibleAnnotationDto dto) {
        getData().add(dto);
        if (!selectedIds.contains(dto.getId())) {
            selectedIds.add(dto.getId());
        }
        //版本可能没有选中
        if (!selectedIds.contains(PersonPre.getAnnotationReadId()))
            PersonPre.saveAnntaationReadId(selectedIds.get(0));
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));

        PersonPre.saveAnnotationDownList2(gson.toJson(getData()));
        notifyDataSetChanged();
    }


    /**
     * Flips one id in or out of the selection and saves it. For example, with [a] selected and a
     * being read, toggling a empties the selection and resets the read id to an empty string. A
     * null id changes nothing.
     */
    public void toggleSelect(String versionId) {
        if (versionId == null)
            return;
        if (this.selectedIds.contains(versionId))
            this.selectedIds.remove(versionId);
        else
            this.selectedIds.add(versionId);
        PersonPre.saveAnnotationSelectList(gson.toJson(this.selectedIds));

        if (!this.selectedIds.contains(PersonPre.getAnnotationReadId())) {
            if (selectedIds.isEmpty())
                PersonPre.saveAnntaationReadId("");
            else
                PersonPre.saveAnntaationReadId(this.selectedIds.get(0));
        }

        notifyDataSetChanged();
    }


    /**
     * Empties the selection in place and saves an empty string as the stored list; the read id is
     * left unchanged.
     */
    public void clearSelection() {
        if (selectedIds != null)
            selectedIds.clear();

        PersonPre.saveAnnotationSelectList("");
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller affect the rows shown on the next
     * refresh.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }
}
