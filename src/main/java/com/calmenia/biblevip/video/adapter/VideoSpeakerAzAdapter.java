/*
 * Shows speakers grouped under index keys, one outer row per key. Each row has a title and a
 * nested grid RecyclerView, and every bind gives that grid a fresh VideoSpeakerAdapter.
 * updateGroups replaces the map and rebuilds the key list, rows follow that list's order, and
 * indexOfKey maps a key back to its row. Taps in any nested grid are relayed to this adapter's own
 * OnItemListener. Each row's grid layout and spacing decoration are set up once, when its holder
 * is created.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoSpeakerAzAdapter extends RecyclerView.Adapter<VideoSpeakerAzAdapter.ViewHolder> {
    public OnItemListener listener;
    public Context context;
    public Map<String, List<VideoSpeakerDto>> groups;
    /**
     * Row order; after updateGroups it holds the key set of groups, one entry per key.
     */
    public List<String> keys;

    public VideoSpeakerAzAdapter(Context context, OnItemListener listener) {
        this.context = context;
        this.listener = listener;
        groups = new HashMap<>();
        keys = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speaker_az,
                parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // When the key matches the "#" check, the title comes from a string resource; otherwise
        // the key itself is shown.
        if (keys.get(position) == "#") {
            holder.titleView.setText(context.getString(R.string.see_ofen));
        } else {
            holder.titleView.setText(keys.get(position));
        }

        // A new nested adapter is built on each bind from the group at this key, with the row
        // index passed as groupPosition; its clicks go unchanged to the outer listener.
        VideoSpeakerAdapter adapter = new VideoSpeakerAdapter(context, groups.get(keys.get(position)), holder.layoutManager, position, new VideoSpeakerAdapter.OnItemListener() {
            @Override
            public void onSpeakerClick(VideoSpeakerDto dto) {
                listener.onSpeakerClick(dto);
            }
        });
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public void updateGroups(Map<String, List<VideoSpeakerDto>> groups) {
        // keys is cleared and refilled rather than replaced, so indexOfKey keeps reading the same
        // list object.
        keys.clear();
        // The caller's map itself is stored, so later changes the caller makes to it show up on
        // the next bind.
        this.groups = groups;

        // Row order is the map's key iteration order: unspecified for a HashMap, insertion order
        // for a LinkedHashMap, sorted order for a TreeMap.
        Iterator<String> iterator = groups.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
        }

        notifyDataSetChanged();
    }

    public int indexOfKey(String key) {
        // Returns -1 when the key is not among the rows.
        return keys.indexOf(key);
    }

    public Map<String, List<VideoSpeakerDto>> getGroups() {
        return groups;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView recyclerView;
        public GridLayoutManager layoutManager;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.video_speaker_az_tv);
            recyclerView = itemView.findViewById(R.id.video_speaker_second_rv);

            // Six columns when JudgeUtils.isPad is true for this context, four otherwise; the
            // decoration's spanCount below repeats the same test so the two agree.
            layoutManager = new GridLayoutManager(itemView.getContext(), JudgeUtils.isPad(itemView.getContext()) ? 6 : 4);
            recyclerView.setLayoutManager(layoutManager);

            int spanCount = JudgeUtils.isPad(itemView.getContext()) ? 6 : 4;
            int spacing = 24;
            boolean includeEdge = false;
            // The decoration is added in the constructor, so each holder carries exactly one
            // decoration however often it is rebound; 24 is in pixels, as ItemDecoration offsets
            // are.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        }
    }

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge true, spanCount 4 and spacing 24, columns 0 to 3 get left
                // offsets 24, 18, 12, 6 and right offsets 6, 12, 18, 24, so the outer edges also
                // get full spacing, the first row gets a top offset and every item gets a bottom
                // offset.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 4 and spacing 24, columns 0 to 3 get left offsets 0, 6, 12, 18
                // and right offsets 18, 12, 6, 0, so each inner gap adds up to 24 and the outer
                // edges get none; with 6 columns the step is 4 instead of 6.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top offset, so the grid starts flush at the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public interface OnItemListener {
        void onSpeakerClick(VideoSpeakerDto dto);
    }
}
