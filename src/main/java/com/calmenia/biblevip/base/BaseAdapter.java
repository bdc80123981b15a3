/*
 * Base for RecyclerView adapters that keep items in a public list and can show a loading footer
 * row at the end. When hasMore is true, the item count grows by one and the last position gets
 * view type 21230314. onCreateViewHolder and onBindViewHolder route that type to an inflated
 * footer whose image is animated. Every other position goes to the subclass's
 * onCreateItemViewHolder and onBindItemViewHolder. The list helpers change data and then send the
 * matching change notice. context is read when the footer is inflated and animated, so it must be
 * set first.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础适配器
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {
    public Context context;
    /**
     * When true, one footer row follows the data; it is set through setHaseMore.
     */
    public boolean hasMore;
    public ArrayList<T> data = new ArrayList<T>();

    public void clear() {
        // Returning early on an empty list avoids a needless full redraw.
        if(data.isEmpty()){
            return;
        }
        data.clear();
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        int startPosition = data.size();
        // The old size is the new item's index; with 3 items, the insert is announced at position
        // 3.
        if (data.add(item)) {
            notifyItemRangeInserted(startPosition, 1);
        }
    }

    public void addAllItems(Collection<T> items) {
       // Null leaves the list unchanged, but an empty collection still triggers a full refresh.
       if(items==null){
           return;
       }
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addHeaderItems(Collection<T> items) {
        int startPosition = 0;
        // Items go in front; addAll returns false for an empty collection, so no notice is sent
        // then.
        if (data.addAll(0,items)) {
            notifyItemRangeInserted(startPosition, items.size());
        }
    }


    public List<T> getData2() {
        return data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            // With 5 items and hasMore true the adapter reports 6 rows, the sixth being the
            // footer.
            return hasMore ? data.size() + 1 : data.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and hasMore true, position 5 is the last of 6 rows and gets the footer
        // type.
        if (position == getItemCount() - 1 && hasMore) {
            return 21230314;
        } else {
            return super.getItemViewType(position);
        }
    }


    public T getItem2(int position) {
        if (data.isEmpty()) {
            return null;
        }
        // Positions past the end return the last item instead of throwing; position 7 in a 5-item
        // list gives item 4.
        if (position >= data.size()) {
            return data.get(data.size() - 1);
        }
        return data.get(position);
    }


    public boolean isEmpty2() {
        return data.isEmpty();
    }


    public void removeItem(int position) {
        // Positions beyond the last index are ignored.
        if (position > data.size() - 1 ) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setItem(T item, int position) {
        // There is no bounds check here, so position must be a valid index.
        data.set(position, item);
        notifyItemChanged(position);
    }

    public void replaceData(Collection<T> items) {
        data.clear();
        // A null collection just leaves the list cleared.
        if (items == null) {
            data.addAll(new ArrayList<T>());
        } else {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 21230314) {
            // The footer type is created only as a FoodViewHolder in onCreateViewHolder, so this
            // cast matches.
            FoodViewHolder holder2 = (FoodViewHolder) holder;
            // The animation is loaded again on each bind of the footer.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_progressbar);
            holder2.imageView.startAnimation(operatingAnim);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 21230314) {
            View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, parent, false);
            FoodViewHolder holder = new FoodViewHolder(view);
            return holder;
        } else {
            RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent, viewType);
            return holder;
        }

    }

    public class FoodViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FoodViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.xlistview_header_imageview);
        }
    }


    public void setHaseMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);
}
