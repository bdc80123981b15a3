/*
 * Lists video definition names with a tick on the row at selectedIndex. A tap only reports the
 * index and name to OnItemListener. The tick moves when the caller invokes setSelectedIndex, which
 * redraws every row. setDefinitions swaps the names and, unless keepSelection was set at
 * construction, puts the tick back on the first entry.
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
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoDefinitionAdapter extends RecyclerView.Adapter<VideoDefinitionAdapter.ViewHolder> {
    public Context context;
    public List<String> definitions;
    /**
     * Starts on the first entry. It is never checked against the list size, so an index past the
     * end ticks no row.
     */
    public int selectedIndex=0;
    public OnItemListener listener;
    /**
     * When true, setDefinitions leaves selectedIndex untouched, so the tick stays on the same
     * index of the new list.
     */
    public boolean keepSelection;
    public VideoDefinitionAdapter(Context context, List<String> definitions, OnItemListener listener, boolean keepSelection) {
        this.context=context;
        this.definitions=definitions;
        this.listener=listener;
        this.keepSelection=keepSelection;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_definition,viewGroup,false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.nameText.setText(definitions.get(position));
        // Only the row whose position equals selectedIndex is marked selected, so at most one row
        // shows the tick.
        viewHolder.tickIcon.setSelected(position==selectedIndex);
        // Dark mode uses one fixed drawable; otherwise the drawable is looked up by name, built
        // from tick_card_select_ followed by PersonPre.getStyleColor().
        viewHolder.tickIcon.setImageResource(PersonPre.getDark()? R.drawable.tick_card_select_dark
                :UIUtils.getResId(context, "tick_card_select_" + PersonPre.getStyleColor()));
        // Reset on every bind so that a recycled row reports its current position and name.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDefinitionClick(position,definitions.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return definitions.size();
    }

    /**
     * Keeps the given list itself; with keepSelection false the tick returns to index 0 even when
     * the list is empty.
     */
    public void setDefinitions(List<String> definitions) {
        this.definitions = definitions;
        if (!keepSelection)
            selectedIndex=0;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows, because both the previously ticked row and the new one need rebinding.
     */
    public void setSelectedIndex(int index){
        selectedIndex=index;
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public ImageView tickIcon;
        public OnItemListener listener;
        public ViewHolder(@NonNull View itemView, OnItemListener listener) {
            super(itemView);
            nameText=itemView.findViewById(R.id.video_definition_tv);
            tickIcon=itemView.findViewById(R.id.video_definition_iv);
            this.listener=listener;
        }
    }

    public interface OnItemListener{
        void onDefinitionClick(int index, String name);
    }
}
