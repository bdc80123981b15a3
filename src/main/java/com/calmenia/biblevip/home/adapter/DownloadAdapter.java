/*
 * Shows the user's downloaded Bible versions as cards in a drag-to-reorder list and tracks which
 * of them are selected. The selection is held as ids in selectedIds. After each change, the
 * selected items are saved through PersonPre as JSON, in the adapter's current row order.
 * bibleList holds the full catalog and is only consulted while binding, to decide the rating icon
 * and whether a newer version exists. Edit mode swaps each row's drag handle for a delete button,
 * and row clicks are passed on to the RecycleClickListener.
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
import com.calmenia.biblevip.home.activity.BibleTranslateActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DownloadAdapter extends GestureAdapter<BibleItemDto, GestureViewHolder> {
    /**
     * Catalog entries matched by id during binding to read their version and hots; it is filled
     * only by refreshData.
     */
    public ArrayList<BibleItemDto> bibleList = new ArrayList<>();
    public RecycleClickListener<BibleItemDto> listener;
    public LayoutInflater inflater;
    /**
     * Set to true whenever a row's select icon is tapped, even when toggleSelect then refuses the
     * change.
     */
    public boolean selectChanged;
    public Gson gson;
    public Context context;
    /**
     * Selected version ids; their order does not matter, because getSelectedBibles rebuilds the
     * list in row order.
     */
    public List<String> selectedIds = new ArrayList<>();
    public boolean editMode = false;

    public DownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
        // Seeds the selection from the saved JSON, which is parsed as an array of items of which
        // only the ids are kept.
        List<BibleItemDto> selected = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getTransList(), BibleItemDto[].class)));
        for (BibleItemDto dto : selected) {
            selectedIds.add(dto.getId());
        }
    }

    /**
     * 获取用户选择的版本
     *
     * @return 返回版本
     */
    public List<BibleItemDto> getSelectedBibles() {
        // The result follows the row order, not the order of selection: with rows [A,B,C] and
        // selectedIds [C,A] it returns [A,C], and ids with no matching row are left out.
        List<BibleItemDto> selected = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (selectedIds.contains(getItem(i).getId()))
                selected.add(getItem(i));
        }
        return selected;
    }


    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_download, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 删除一个版本
     *
     * @param position
     */
    public void removeItem(int position) {
        BibleItemDto dto = getData().get(position);
        // The id is dropped before saving so the saved list leaves this item out even though it is
        // still in getData() at that point.
        selectedIds.remove(dto.getId());
        PersonPre.saveTransList(gson.toJson(getSelectedBibles()));
        // The whole list is redrawn, not only the removed row.
        getData().remove(position);
        notifyDataSetChanged();
    }

    /**
     * 加载下载数据
     *
     * @param download 全部数据
     * @param bibles   网络获取大全部的数据
     * @param selected 用户选择中的数据
     */
    public void refreshData(List<BibleItemDto> download, List<BibleItemDto> bibles, List<BibleItemDto> selected) {
        // A null download list leaves the data and the selection untouched; otherwise bibles and
        // selected must be non-null.
        if (download == null) return;
        // The previous selection is replaced entirely by the ids in selected, not merged with it.
        selectedIds.clear();
        bibleList.clear();
        for (BibleItemDto dto : selected) {
            selectedIds.add(dto.getId());
        }
        bibleList.addAll(bibles);
        super.setData(download);
    }

    /**
     * 设置删除模式，如果为true,显示删除按钮，否则显示拖动按钮
     *
     * @param mode
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(GestureViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Lets GestureAdapter do its own binding before the row views are filled in.
        super.onBindViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        BibleItemDto bibleItem = getItem(position);
        if (editMode) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.dragView.setVisibility(View.GONE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
            viewHolder.dragView.setVisibility(View.VISIBLE);
        }

        // Only an audios value of exactly 1 shows the voice icon.
        if (bibleItem.getAudios() == 1) {
            viewHolder.voiceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.voiceView.setVisibility(View.GONE);
        }
        // The see icon appears only on selected rows, so its click is reachable only for them.
        if (selectedIds.contains(bibleItem.getId())) {
            // 如果包含，说明已经选中
            viewHolder.selectView.setSelected(true);
            viewHolder.nameView.setSelected(true);
            viewHolder.seeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setSelected(false);
            viewHolder.selectView.setSelected(false);
            viewHolder.seeView.setVisibility(View.GONE);
        }
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectChanged = true;
                toggleSelect(bibleItem.getId());
            }
        });
        int hots = 0;
        boolean newVersion = false;
        // Scans the whole catalog, so when an id appears more than once the last match decides
        // hots. A newer version is flagged when the catalog's version is higher than the local
        // one, except for the id "bible_cuv_simple", which never shows the notice.
        for (BibleItemDto dto : bibleList) {
            if (bibleItem.getId().equals(dto.getId())) {
                if (bibleItem.getVersion() < dto.getVersion() && !dto.getId().equals("bible_cuv_simple"))
                    newVersion = true;
                hots = dto.getHots();
            }
        }
        // 设置图标
        if (hots > 0 && hots < 11) {
            // Values from 1 to 10 pick the drawable named by suffix, so hots 7 becomes
            // rating_start_7. Anything else, including 0 when the id is not in the catalog, falls
            // back to rating_start_1.
            viewHolder.hotView.setImageResource(UIUtils.getResId(context, "rating_start_" + hots));
        } else {
            viewHolder.hotView.setImageResource(R.drawable.rating_start_1);
        }
        viewHolder.nameView.setText(bibleItem.getName());
        if (newVersion) {
            viewHolder.newVersionView.setVisibility(View.VISIBLE);
            viewHolder.newVersionView.setText(String.format("(%s)", context.getString(R.string.new_version)));
        } else {
            viewHolder.newVersionView.setVisibility(View.GONE);
        }

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is reported as a long click, and the listener must already be set through
                // setClickListener.
                listener.onItemLongClick(bibleItem);
            }
        });

        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument tells the two clicks apart: 0 for the card itself, 1 for the
                // see icon.
                listener.onItemClick(bibleItem,0);
            }
        });
        viewHolder.seeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(bibleItem,1);
            }
        });
    }

    /**
     * 添加项
     *
     * @param bibleItem
     */
    public void addItem(BibleItemDto bibleItem) {
        // Appends without checking whether the row is already present, then selects its id and
        // saves the selection.
        getData().add(bibleItem);
        if (!selectedIds.contains(bibleItem.getId())) {
            selectedIds.add(bibleItem.getId());
        }
        PersonPre.saveTransList(gson.toJson(getSelectedBibles()));
        notifyDataSetChanged();
    }

    /**
     * 添加或取消添加项
     *
     * @param bibleItemId
     */
    public void toggleSelect(String bibleItemId) {
        // A null id is ignored, so nothing is saved or redrawn.
        if (bibleItemId == null) return;
        if (selectedIds.contains(bibleItemId)) {
            // 如果包含，说明取消选中
            if (selectedIds.size() <= 1) {
                ToastUtil.showMessage(context, context.getString(R.string.please_choose_one_bible));
                return;
            }
            selectedIds.remove(bibleItemId);
        } else {
            selectedIds.add(bibleItemId);
        }
        // The activity is flagged as changed only when the adapter was built with that activity as
        // its context.
        if (context instanceof BibleTranslateActivity) {
            ((BibleTranslateActivity) context).setChanged(true);
        }
        PersonPre.saveTransList(gson.toJson(getSelectedBibles()));
        notifyDataSetChanged();
    }

    /**
     * 替换某一项
     *
     * @param p        位置
     * @param bibleItem 替换项
     */
    public void replaceItem(int p, BibleItemDto bibleItem) {
        // Only the row's data is replaced; selectedIds and the saved list stay as they were.
        getData().set(p, bibleItem);
        notifyItemChanged(p);
    }

    /**
     * 返回bible的位置索引
     *
     * @param id bible id
     * @return int
     */
    public int indexOfId(String id) {
        // Returns the first row whose id equals the given one, or -1 when none does, including for
        // a null id.
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live list, so changes made by the caller alter the adapter's selection without
     * saving or redrawing.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Its view fields are filled by xUtils injection from the annotated layout ids before any of
     * them is used.
     */
    public class ViewHolder extends GestureViewHolder {
        @ViewInject(R.id.down_container)
        public CardView containerView;
        @ViewInject(R.id.down_select)
        public ImageView selectView;
        @ViewInject(R.id.delete_view)
        public ImageView deleteView;
        @ViewInject(R.id.drag_view)
        public ImageView dragView;
        @ViewInject(R.id.bible_book_name)
        public TextView nameView;
        @ViewInject(R.id.load_hot)
        public ImageView hotView;
        @ViewInject(R.id.voice_has)
        public ImageView voiceView;
        @ViewInject(R.id.see_view)
        public ImageView seeView;
        @ViewInject(R.id.hot_text)
        public TextView hotText;
        @ViewInject(R.id.new_version_notice)
        public TextView newVersionView;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            // The theme is read once per holder, so rows keep these colors until new holders are
            // created. In light mode, the select icon and notice color use the style color suffix,
            // as in download_select_ followed by that value.
            nameView.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            dragView.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            deleteView.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            selectView.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(context, "download_select_" + PersonPre.getStyleColor()));
            hotText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            seeView.setImageResource(PersonPre.getDark() ? R.drawable.home_restore_dark : R.drawable.home_restore_light);
            containerView.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            newVersionView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor())));
        }

        @Nullable
        @Override
        public View getDraggableView() {
            // Dragging starts from the handle, which is hidden in edit mode.
            return dragView;
        }

        @Override
        public boolean canDrag() {
            // Every row can be dragged to reorder, but swiping is turned off, so rows are removed
            // only through the delete button.
            return true;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }
    }
}
