/*
 * Backs a RecyclerView with a list of items of type T, inflating one item layout per row and
 * handing each row's item to the subclass's convert method to fill. When isAddMore is set, one
 * extra footer row with a spinning image is added after the data, and getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on it together. Item click
 * and long-click listeners, when set, are attached to each data row at bind time and report its
 * position. The list mutators refresh the whole list with notifyDataSetChanged.
 */
package com.calmenia.biblevip.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<com.calmenia.biblevip.base.adapter.ViewHolder> {

    public Context mContext;

    /**
     * Held by reference when passed to the constructor or setList, so the caller's list and this
     * adapter share one object.
     */
    public List<T> mDatas;

    public LayoutInflater mInflater;
    private int mLayoutId;

    /**
     * When true, one footer row follows the data rows; set through setHaseMore.
     */
    public boolean isAddMore;
    public CommonRecyclerAdapter(Context context,List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        mLayoutId = layoutId;
        mAdapter=this;
    }

    public CommonRecyclerAdapter(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas= new ArrayList<>();
        mAdapter=this;
    }

    public void addData(List<T> data) {

        // A null list is treated as empty, so the call only refreshes the view.
        if (data==null){
            data=new ArrayList<>();
        }
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
    public void addDataItem(T data) {
        mDatas.add(data);
        notifyDataSetChanged();
    }
    public void cleanData() {
        // Clearing before replacing also empties the list object the caller handed in through the
        // constructor or setList.
        mDatas.clear();
        mDatas=new ArrayList<>();
        notifyDataSetChanged();
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLongClickListener {
        boolean onItemLongClick(int position);
    }

    public abstract void convert(ViewHolder holder, T data, int position);

    public CommonRecyclerAdapter mAdapter;

    public CommonRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public OnItemClickListener mItemClickListener;
    public OnLongClickListener mLongClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener=itemClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        mLongClickListener=longClickListener;
    }


    @Override
    public int getItemCount() {
        // Example: 5 items with isAddMore true give 6 rows, the sixth being the footer; a null
        // list gives 0 rows.
        return mDatas!=null?(isAddMore?mDatas.size()+1:mDatas.size()):0;
    }

    public void setList(List<T> list) {
        mDatas=list;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // A one-item list is never emptied here; a position at or past the end is skipped, but the
        // view is still refreshed.
        if(mDatas.size()==1)
            return;
        if(position<mDatas.size()) {
            mDatas.remove(position);
        }
        notifyDataSetChanged();
    }

    public void setItem(int position, T data) {
        mDatas.set(position, data);
        notifyDataSetChanged();
    }

    public void setHaseMore(boolean hasemore) {
        // Only stores the flag; the footer appears or disappears on the next notifyDataSetChanged.
        this.isAddMore=hasemore;
    }

    /**
     * Must differ from the default type 0 that getItemViewType returns for ordinary rows.
     */
    private static final int HOLDER_TYPE_ADDMORE=21230314;

    @Override
    public int getItemViewType(int position) {
        // Only the last position, and only while isAddMore is true, is the footer; with 5 items
        // that is position 5.
        if (position == (getItemCount() - 1)&&isAddMore) {
            //加载更多
            return HOLDER_TYPE_ADDMORE;
        }
        return super.getItemViewType(position);
    }


    public T getItem(int position) {
        return mDatas.get(position);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType=getItemViewType(position);
        if (viewType == HOLDER_TYPE_ADDMORE) {
            //加载更多
            FoodViewHolder foodVH = (FoodViewHolder) holder;
            //动画
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_progressbar);
            // The animation is started again each time the footer row is bound.
            foodVH.imageView.startAnimation(operatingAnim);


        }else{
        if(mItemClickListener!=null) {
            // The position is captured at bind time; each list change here calls
            // notifyDataSetChanged, which rebinds rows so the captured index stays current.
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position);
                }
            });
        }
        if(mLongClickListener!=null) {
            holder.setItemLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mLongClickListener.onItemLongClick(position);
                }
            });

        }
        if(mDatas!=null ) {
            // Reached only for non-footer positions, which are all below mDatas.size().
            convert(holder, mDatas.get(position),position);
        }else {
            convert(holder, null,position);
        }
    }}


    public List<T> getmDatas() {
        return mDatas;
    }

    @NonNull
    @Override
    public com.calmenia.biblevip.base.adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HOLDER_TYPE_ADDMORE) {
            //加载更多
            View view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, parent, false);
             FoodViewHolder addViewholder = new FoodViewHolder(view);

            return addViewholder;
        } else {
            //普通内容
            View itemLayoutView = mInflater.inflate(mLayoutId, parent, false);
            com.calmenia.biblevip.base.adapter.ViewHolder viewholder = new com.calmenia.biblevip.base.adapter.ViewHolder(itemLayoutView);
            return viewholder;
        }
    }
    /**
     * Holder for the footer row; it finds the spinner image in the footer layout so
     * onBindViewHolder can animate it. The cast there relies on onCreateViewHolder having built
     * this type for the footer view type.
     */
    public class FoodViewHolder extends com.calmenia.biblevip.base.adapter.ViewHolder {
        public ImageView imageView;
        public FoodViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.xlistview_header_imageview);
        }
    }
}
