/*
 * Shows the user's added MyRecommendDto items in a RecyclerView through GestureAdapter. Rows can
 * be dragged by drag_view but cannot be swiped. Each row shows an icon or a text badge, labelled
 * with its remarks, or with its name when the remarks are empty. Two fields drive the look:
 * editMode shows a remove marker on every row, and selectedId marks the matching row's background
 * as selected, but only in edit mode. The mutation methods edit the list from getData() and then
 * notify: some redraw every row, while removeItem, insertItem and replaceItem notify only one
 * position.
 */
package com.calmenia.biblevip.function.application;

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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplicationAddedAdapter extends GestureAdapter<MyRecommendDto, GestureViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public boolean dark;
    /**
     * Appended to "function_collect_back_" to find the light-theme background drawable by name.
     * The constructor replaces this default with the stored style color.
     */
    public String styleColor = "red";
    public OnViewClickListener viewClickListener;
    public boolean editMode = false;
    /**
     * Starts at 0 and becomes -1 after deselectId; getSelectedIndex returns -1 straight away for
     * -1.
     */
    public long selectedId = 0;

    public ApplicationAddedAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
        dark = PersonPre.getDark();
        styleColor = PersonPre.getStyleColor();
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holder1, @SuppressLint("RecyclerView") int clickedPosition) {
        super.onBindViewHolder(holder1, clickedPosition);
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder holder = (ViewHolder)holder1;

        // The dark theme uses a fixed drawable; the light theme uses the one named after the style
        // color.
        holder.backLayout.setBackgroundResource(dark?R.drawable.function_collect_back_dark : UIUtils.getResId(context,"function_collect_back_" + styleColor));
        // With no icon URL, the label text is shown on a badge instead of the image.
        if (TextUtils.isEmpty(getItem(clickedPosition).getIcon())) {
            holder.functionTextIcon.setVisibility(View.VISIBLE);
            holder.functionIcon.setVisibility(View.GONE);
            holder.functionTextIcon.setText(TextUtils.isEmpty(getItem(clickedPosition).getRemarks()) ? getItem(clickedPosition).getName() : getItem(clickedPosition).getRemarks());
            holder.functionTextIcon.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
            holder.functionTextIcon.setBackgroundResource(dark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
        } else {
            GlideHelper.showFunctionItemImg(getItem(clickedPosition).getIcon(), holder.functionIcon);
            holder.functionIcon.setVisibility(View.VISIBLE);
            holder.functionTextIcon.setVisibility(View.GONE);
        }

        holder.functionName.setText(TextUtils.isEmpty(getItem(clickedPosition).getRemarks()) ? getItem(clickedPosition).getName() : getItem(clickedPosition).getRemarks());
        holder.functionName.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));

        if (editMode) {
            holder.functionSelect.setVisibility(View.VISIBLE);
            holder.functionSelect.setImageResource(dark?R.drawable.function_cancel_dark : R.drawable.function_cancel_light);
            // The remove marker reports action 1 with the row's current position. The listener must be set
            // before edit mode is turned on.
            holder.functionSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that is no longer bound, for example during removal, gives a negative
                    // position, and the tap is dropped.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition >= 0) {
                        viewClickListener.onViewClick(1,currentPosition);
                    }
                }
            });

            // Only the row whose id equals selectedId is highlighted.
            if (selectedId == getItem(clickedPosition).getId()) {
                holder.backLayout.setSelected(true);
            } else {
                holder.backLayout.setSelected(false);
            }

        } else {
            // Outside edit mode the marker is hidden and no row is highlighted, whatever
            // selectedId holds.
            holder.functionSelect.setVisibility(View.GONE);
            holder.backLayout.setSelected(false);
        }
    }

    /**
     * Returns false without redrawing when the id is already selected. Example: with selectedId 5,
     * setSelectedId(5) returns false, and setSelectedId(7) redraws and returns true.
     */
    public boolean setSelectedId(long index) {
        if (selectedId == index) {
            return false;
        }
        this.selectedId = index;
        notifyDataSetChanged();
        return true;
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
        notifyDataSetChanged();
    }

    public void addItem(MyRecommendDto rec) {
        getData().add(rec);
        notifyDataSetChanged();
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Scans every item, so with duplicate ids the last match wins. Returns -1 when no item has the
     * id, including the initial 0 when no item has id 0.
     */
    public int getSelectedIndex() {
        if (selectedId == -1) return -1;
        int index = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId() == selectedId) {
                index = i;
            }
        }
        return index;
    }

    /**
     * index must be a valid position in getData(); only that row is animated out.
     */
    public void removeItem(int index) {
        getData().remove(index);
        notifyItemRemoved(index);
    }

    public void insertItem(MyRecommendDto rec) {
        getData().add(rec);
        // After the append, the new item sits at size - 1.
        notifyItemInserted(getData().size() - 1);
    }

    /**
     * index must be a valid position; only that row is rebound.
     */
    public void replaceItem(int index, MyRecommendDto rec) {
        getData().set(index, rec);
        notifyItemChanged(index);
    }

    /**
     * Clears the selection only if id is the selected one. It returns whether anything changed and
     * redraws only in that case.
     */
    public boolean deselectId(long id) {
        if (selectedId == id) {
            selectedId = -1;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_function_collect, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends GestureViewHolder {

        @ViewInject(R.id.function_icon)
        public ImageView functionIcon;
        @ViewInject(R.id.function_text_icon)
        public TextView functionTextIcon;
        @ViewInject(R.id.function_select)
        public ImageView functionSelect;
        @ViewInject(R.id.function_name)
        public TextView functionName;
        @ViewInject(R.id.item_back)
        public FrameLayout backLayout;
        @ViewInject(R.id.drag_view)
        public View dragView;

        public ViewHolder(View convertView) {
            super(convertView);
            x.view().inject(this, convertView);
        }

        /**
         * Drags start only from this handle view.
         */
        @Nullable
        @Override
        public View getDraggableView() {
            return dragView;
        }

        @Override
        public void onItemClear() {
            super.onItemClear();
        }

        /**
         * Swiping is turned off for every row; only dragging is allowed.
         */
        @Override
        public boolean canSwipe() {
            return false;
        }

        @Override
        public boolean canDrag() {
            return true;
        }
    }
}
