/*
 * Backs a drag-sortable list of downloaded annotation packages, along with the set of packages
 * chosen for reading. The chosen ids live in selectedIds and are saved to PersonPre as a JSON
 * array each time they change. Each change also keeps the saved read id inside the chosen set,
 * switching to the first chosen id when needed. The rows route taps on the card, the eye icon and
 * the delete icon to one RecycleClickListener, using different entry points or codes. Edit mode
 * swaps the drag handle for the delete icon.
 */
package com.calmenia.biblevip.home.adapter;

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
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnotationDownloadAdapter extends GestureAdapter<BibleAnnotationDto, GestureViewHolder> {
    public Context context;
    /**
     * The order of selection is kept: index 0 is the fallback used whenever the saved read id is
     * no longer selected.
     */
    public List<String> selectedIds = new ArrayList<>();
    public RecycleClickListener<BibleAnnotationDto> itemClickListener;
    /**
     * Set to true on the first selection tap and never cleared in this class.
     */
    public boolean downloading;
    public LayoutInflater inflater;
    public Gson gson;
    public AnnotationDao annotationDao;
    public boolean editMode;

    public AnnotationDownloadAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
        selectedIds.clear();
        annotationDao = new AnnotationDao();
        try {
            // Any exception during parsing, such as from a missing or malformed saved value, is
            // caught, and the list then stays empty.
            selectedIds.addAll(Arrays.asList(gson.fromJson(PersonPre.getAnnotationSelectList(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the saved read id is not among the loaded ids, the first id becomes the read id. An
        // empty selection leaves the read id unchanged.
        if (!selectedIds.isEmpty() && !selectedIds.contains(PersonPre.getAnnotationReadId())) {
            PersonPre.saveAnntaationReadId(selectedIds.get(0));
        }
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Calls the gesture base class before the row is filled in.
        super.onBindViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        final BibleAnnotationDto dto = getItem(position);

        viewHolder.seeIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_restore_dark : R.drawable.home_restore_light);
        viewHolder.bookNameText.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.hotText.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.dragIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
        viewHolder.deleteIcon.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
        // In light mode the select drawable is looked up by name from the style colour, so the
        // style "blue" resolves "download_select_blue".
        viewHolder.selectIcon.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(context, "download_select_" + PersonPre.getStyleColor()));
        // Selected rows mark both the icon and the title as selected and show the eye icon, which
        // opens the package.
        if (selectedIds.contains(getItem(position).getId())) {
            viewHolder.selectIcon.setSelected(true);
            viewHolder.bookNameText.setSelected(true);
            viewHolder.seeIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookNameText.setSelected(false);
            viewHolder.selectIcon.setSelected(false);
            viewHolder.seeIcon.setVisibility(View.GONE);
        }
        // Captures this row's dto, so a tap toggles the id shown now even after recycling.
        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloading = true;
                toggleSelection(dto.getId());
            }
        });

        int stars = dto.getHots();
        // Star values from 1 to 10 map to drawables named by number; 5 loads "rating_start_5", and
        // any other value shows rating_start_1.
        if (stars > 0 && stars < 11) {
            viewHolder.hotIcon.setImageResource(UIUtils.getResId(context, "rating_start_" + stars));
        } else {
            viewHolder.hotIcon.setImageResource(R.drawable.rating_start_1);
        }
        viewHolder.bookNameText.setText(dto.getName());
        if (isNewVersion(dto)) {
            viewHolder.newVersionText.setVisibility(View.VISIBLE);
            viewHolder.newVersionText.setText(String.format("(%s)", context.getString(R.string.new_version)));
            viewHolder.newVersionText.setTextColor(ContextCompat.getColor(context,
                    PersonPre.getDark() ? R.color.bible_color_dark :
                            UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
        } else {
            viewHolder.newVersionText.setVisibility(View.GONE);
        }

        // Shows exactly one of the delete icon and the drag handle, depending on edit mode.
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.dragIcon.setVisibility(View.GONE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.dragIcon.setVisibility(View.VISIBLE);
        }
        // Delete goes through onItemLongClick with the dto, so the listener treats deletion as its
        // long-click action.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemLongClick(dto);
            }
        });
        // The card tap sends code 0 and the eye icon sends code 2 to the same onItemClick, so the
        // listener tells the two actions apart by that code.
        viewHolder.containerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(dto, 0);
            }
        });
        viewHolder.seeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(dto, 2);
            }
        });
        viewHolder.containerCard.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
    }

    /**
     * Rows can be dragged but not swiped, and only the drag handle starts a drag.
     */
    public class ViewHolder extends GestureViewHolder {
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
            return dragIcon;
        }

        @ViewInject(R.id.down_select)
        public ImageView selectIcon;
        @ViewInject(R.id.bible_book_name)
        public TextView bookNameText;
        @ViewInject(R.id.drag_view)
        public ImageView dragIcon;
        @ViewInject(R.id.delete_view)
        public ImageView deleteIcon;
        @ViewInject(R.id.new_version_notice)
        public TextView newVersionText;
        @ViewInject(R.id.down_container)
        public CardView containerCard;
        @ViewInject(R.id.load_hot)
        public ImageView hotIcon;
        @ViewInject(R.id.see_view)
        public ImageView seeIcon;
        @ViewInject(R.id.hot_text)
        public TextView hotText;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * Removes the id before the row so the read-id fallback and the saved list match the remaining
     * selection. Removing the only selected id keeps the old read id.
     */
    public void deleteItem(int position) {
        BibleAnnotationDto dto = getData().get(position);
        selectedIds.remove(dto.getId());
        if (!selectedIds.isEmpty() && !selectedIds.contains(PersonPre.getAnnotationReadId())) {
            PersonPre.saveAnntaationReadId(selectedIds.get(0));
        }
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
        getData().remove(position);
        notifyDataSetChanged();
    }

    /**
     * Adds the item and selects it, so selectedIds is never empty at the read-id check and get(0)
     * cannot fail here.
     */
    public void addItem(BibleAnnotationDto dto) {
        getData().add(dto);
        if (!selectedIds.contains(dto.getId())) {
            selectedIds.add(dto.getId());
        }
        if (!selectedIds.contains(PersonPre.getAnnotationReadId())) {
            PersonPre.saveAnntaationReadId(selectedIds.get(0));
        }
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection in list order, keeping only ids that still have a row and dropping
     * duplicates. For data A,B,C and selection C,X,A, the result is A,C.
     */
    public void pruneSelectedIds() {
        List<String> validIds = new ArrayList<>();
        for (BibleAnnotationDto dto : getData()) {
            if (selectedIds.contains(dto.getId())) {
                if (!validIds.contains(dto.getId())) {
                    validIds.add(dto.getId());
                }
            }
        }
        selectedIds.clear();
        selectedIds.addAll(validIds);
        if (!selectedIds.isEmpty() && !selectedIds.contains(PersonPre.getAnnotationReadId())) {
            PersonPre.saveAnntaationReadId(selectedIds.get(0));
        }
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
    }

    public void setItemClickListener(RecycleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row so each one switches between the delete icon and the drag handle.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void toggleSelection(String id) {
        // A null id is ignored: nothing is saved and the list is not redrawn.
        if (id == null) return;

        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
        // When the current read id was just deselected, the read id falls back to the first
        // remaining id, or to an empty string if none is left.
        if (!selectedIds.contains(PersonPre.getAnnotationReadId())) {
            if (selectedIds.isEmpty()) {
                PersonPre.saveAnntaationReadId("");
            } else {
                PersonPre.saveAnntaationReadId(selectedIds.get(0));
            }
        }
        notifyDataSetChanged(); // 更新UI
        // The host screen refreshes its read button only when this adapter was built with that
        // activity as context.
        if (context instanceof AnnotationChooseActivity) {
            ((AnnotationChooseActivity) context).showReadButton();
        }

    }

    /**
     * Saves an empty string rather than an empty JSON array. The read id is left as it was.
     */
    public void clearSelection() {
        selectedIds.clear();
        PersonPre.saveAnnotationSelectList("");
        notifyDataSetChanged();
    }

    public final boolean isNewVersion(BibleAnnotationDto dto) {
        // A package with no local summary is never flagged as new. Otherwise it is new when the
        // stored version is lower, so stored 2 against remote 3 returns true.
        if (annotationDao.getAnnSum(dto.getId()) == null) {
            return false;
        } else {
            return annotationDao.getAnnSum(dto.getId()).getVersion() < dto.getVersion();
        }
    }

    /**
     * Returns the live list, so callers that change it bypass the saving and read-id updates
     * above.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

}
