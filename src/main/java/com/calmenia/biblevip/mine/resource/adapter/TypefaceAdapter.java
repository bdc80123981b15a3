/*
 * Binds each font row to one of three states: downloading, usable, or not yet downloaded. The
 * caller fills selectedIds and percentMap and must notify the adapter when they change. Taps are
 * reported back through ItemClickListener.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.FindfontsItemDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The font list of the resource screens. A row shows the download area until its id is among the
 * selected (downloaded) ids, then the use button, or the check when it is the chosen font (per
 * Bible when bibleId is set, else the global choice). A key in percentMap marks a running download
 * and its value is shown as the progress text.
 */
@SuppressLint("NonConstantResourceId")
public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.ViewHolder> {

    public Context context;
    public List<FindfontsItemDto> mDatas;
    public String bibleId;
    /**
     * Ids of the downloaded fonts. setSelectedIds replaces the whole list and may set it to null;
     * binding tolerates null.
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Handed out by getPercentMap for the caller to change. Neither this map nor selectedIds
     * triggers a redraw by itself.
     */
    public Map<String, String> percentMap = new HashMap<>();
    public ItemClickListener itemClickListener;

    public TypefaceAdapter(Context context, List<FindfontsItemDto> mDatas, String bibleId) {
        this.context = context;
        this.mDatas = mDatas;
        this.bibleId = bibleId;
    }

    public interface ItemClickListener {
        void onLoadClick(FindfontsItemDto dto, int position);

        void onItemLongClick(FindfontsItemDto dto);

        void onItemClick(FindfontsItemDto dto, int position);

        void onUseClick(FindfontsItemDto dto);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Does not refresh any rows; a notify call must follow.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<FindfontsItemDto> getmDatas() {
        return mDatas;
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setList(List<FindfontsItemDto> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    public Map<String, String> getPercentMap() {
        return percentMap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_type_load, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FindfontsItemDto dto = mDatas.get(position);
        // The first row is the default typeface (no id), always there and chosen by the empty id.
        String id = dto.getId() == null ? "" : dto.getId();
        holder.typeName.setText(id.isEmpty() ? context.getString(R.string.follow_system) : dto.getTitle());
        holder.typeSize.setText(dto.getSize());
        // Chooses the per-Bible choice when bibleId is set, else the global one. The default row
        // shows the check when this value is the empty string.
        String choiceId = TextUtils.isEmpty(bibleId) ? PersonPre.getTypeFaceChoiceID() : PersonPre.getTypeFaceChoiceBible(bibleId);
        // A running download takes priority over the other states: the progress text shows, and
        // the status icon and the use area are hidden. The lookup uses the raw id, so a row with a
        // null id matches only a null key.
        if (percentMap.containsKey(dto.getId())) {
            holder.loadContainer.setVisibility(View.VISIBLE);
            holder.loadStatus.setVisibility(View.GONE);
            holder.loadPercent.setText(percentMap.get(dto.getId()));
            holder.useThisType.setVisibility(View.GONE);
        } else if (id.isEmpty() || selectedIds != null && selectedIds.contains(id)) {
            holder.loadContainer.setVisibility(View.GONE);
            holder.loadPercent.setText("");
            holder.useThisType.setVisibility(View.VISIBLE);
            if (id.equals(choiceId)) {
                holder.selectType.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so the check does not shift
                // the row's layout.
                holder.useType.setVisibility(View.INVISIBLE);
            } else {
                holder.selectType.setVisibility(View.GONE);
                holder.useType.setVisibility(View.VISIBLE);
            }
        } else {
            holder.loadContainer.setVisibility(View.VISIBLE);
            holder.loadStatus.setVisibility(View.VISIBLE);
            // Clears the progress text, because a recycled holder may still show the text of
            // another row.
            holder.loadPercent.setText("");
            holder.useThisType.setVisibility(View.GONE);
        }
        // The position is read when the row is touched, so rows moved by setList report their own.
        holder.loadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a download are ignored, so the same font is not requested twice.
                if (!percentMap.containsKey(dto.getId())) {
                    // itemClickListener must be set before any row is tapped, because every
                    // handler here calls it without a check.
                    itemClickListener.onLoadClick(dto, holder.getAdapterPosition());
                }
            }
        });
        holder.useThisType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onUseClick(dto);
            }
        });
        holder.itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(dto, holder.getAdapterPosition());
            }
        });
        holder.itemBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(dto);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.type_name)
        public TextView typeName;
        @ViewInject(R.id.type_size)
        public TextView typeSize;
        @ViewInject(R.id.load_statue)
        public ImageView loadStatus;
        @ViewInject(R.id.load_percent)
        public TextView loadPercent;
        @ViewInject(R.id.load_container)
        public FrameLayout loadContainer;
        @ViewInject(R.id.use_type)
        public TextView useType;
        @ViewInject(R.id.select_type)
        public ImageView selectType;
        @ViewInject(R.id.item_back)
        public FrameLayout itemBack;
        @ViewInject(R.id.use_this_type)
        public FrameLayout useThisType;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from the row view; until this runs, they are null.
            x.view().inject(this, itemView);
        }
    }
}
