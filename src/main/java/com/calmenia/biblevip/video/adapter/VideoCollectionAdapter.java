/*
 * Shows a vertical list of video collections, each row holding a title and a nested grid of series
 * driven by its own VideoSeriesAdapter. Each ViewHolder owns a GridLayoutManager and a spacing
 * decoration. onBindViewHolder attaches the nested adapter once per holder. It then changes the
 * span count, title visibility and series only when the row's title differs from what the holder
 * already shows. Clicks in any nested grid are forwarded to the one OnItemListener given here, and
 * RecycleGridDivider spaces the grid cells using the span count it reads from that grid's layout
 * manager.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.VideoCollectionDto;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class VideoCollectionAdapter extends RecyclerView.Adapter<VideoCollectionAdapter.ViewHolder> {
    public Context context;
    public List<VideoCollectionDto> collections;
    public OnItemListener listener;

    public VideoCollectionAdapter(Context context, List<VideoCollectionDto> collections, OnItemListener listener) {
        this.context=context;
        this.collections=collections;
        this.listener=listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Passed to the nested VideoSeriesAdapter and read by RecycleGridDivider on each layout,
         * so a span change made during a bind also changes the spacing.
         */
        public GridLayoutManager layoutManager;
        public View spaceView,bottomSpaceView;
        public TextView titleText;
        public RecyclerView seriesRecycler;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            spaceView=itemView.findViewById(R.id.video_space_v);
            bottomSpaceView=itemView.findViewById(R.id.video_bottom_space_v);
            titleText=itemView.findViewById(R.id.video_collection_tv);
            seriesRecycler=itemView.findViewById(R.id.video_second_recycler);
            // The grid starts with 7 columns on tablets and 5 otherwise. Each bind may change this
            // per row.
            layoutManager=new GridLayoutManager(itemView.getContext(), JudgeUtils.isPad(itemView.getContext())?7:5);
            // The decoration added next is added only here, once per holder, so rebinding a
            // recycled holder never stacks extra spacing; it is given 1 dp of spacing.
            seriesRecycler.setLayoutManager(layoutManager);
            //创建分割线
            seriesRecycler.addItemDecoration(new RecycleGridDivider(DensityUtil.dip2px(1)
                    ,PersonPre.getDark()?R.drawable.line_divider_dark:R.drawable.line_divider_light));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // A holder with no nested adapter is being bound for the first time. It gets its own
        // VideoSeriesAdapter, built with this holder's layout manager and the position at
        // creation. Its title is still empty, so the layout, title and series are set below.
        if (viewHolder.seriesRecycler.getAdapter()==null){
            // The nested listener does nothing but pass the tapped series on to this adapter's
            // listener.
            VideoSeriesAdapter seriesAdapter=new VideoSeriesAdapter(context, collections.get(position).series, viewHolder.layoutManager, position, new VideoSeriesAdapter.OnItemListener() {
                @Override
                public void onSeriesClick(VideoSeriesDto videoSeryes) {
                    listener.onSeriesClick(videoSeryes);
                }
            });
            viewHolder.seriesRecycler.setAdapter(seriesAdapter);
        }
        // The title already shown marks which collection the holder shows, and a match skips the
        // rebuild. Rows with bid 1 hide their title, but its text is still set below, so the
        // comparison still works for them.
        if (!viewHolder.titleText.getText().equals(collections.get(position).title)){
            // Collections with bid 1 hide the title, show the top space and use fewer, wider
            // columns: 5 on tablets and 3 otherwise. All others show the title and use 7 or 5.
            if (collections.get(position).bid.equals("1")){
                viewHolder.spaceView.setVisibility(View.VISIBLE);
                viewHolder.titleText.setVisibility(View.GONE);
                viewHolder.layoutManager.setSpanCount(JudgeUtils.isPad(context)?5:3);
            }else {
                viewHolder.spaceView.setVisibility(View.GONE);
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.layoutManager.setSpanCount(JudgeUtils.isPad(context)?7:5);
            }
            viewHolder.titleText.setText(collections.get(position).title);
            ((VideoSeriesAdapter)viewHolder.seriesRecycler.getAdapter()).setSeries(collections.get(position).series);
        }

        // The bottom space appears only under the last row; it is set on every bind because
        // holders are recycled between positions.
        if (position==getItemCount()-1){//最后一个
            viewHolder.bottomSpaceView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.bottomSpaceView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_collection,viewGroup,false);
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Replaces the list and redraws everything; a holder whose shown title no longer matches its
     * new collection resets its grid in onBindViewHolder.
     */
    public void setData(List<VideoCollectionDto> collections){
        this.collections=collections;
        notifyDataSetChanged();
    }
    /**
     * Adds space between grid cells only through item offsets. Cells get half the spacing on each
     * side that borders another column, and every row except the first gets the full spacing above
     * it.
     */
    public class RecycleGridDivider extends RecyclerView.ItemDecoration {
        //分割线宽度，单位px
        public int spacing;
        public int color;
        public Paint paint;
        public RecycleGridDivider(int spacing, int color) {
            this.spacing = spacing;
            this.color = color;

            initPaint();
        }

        public final void initPaint() {
            paint =new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager= (GridLayoutManager) parent.getLayoutManager();
            parent.getChildCount();
            // Read on every call, so a span count changed in onBindViewHolder applies on the next
            // layout pass.
            int spanCount=layoutManager.getSpanCount();
            // Each neighbour takes half, so two adjacent cells together leave the full gap. For
            // example, a spacing of 4 gives 2 on each side, while a spacing of 3 gives 1 each side
            // through integer division.
            int offset=spacing/2;//偏移值
            int position=parent.getChildAdapterPosition(view);
            // Positions below spanCount form the first row and get no top offset. Example with
            // spacing 4 and 5 spans: position 7 is column 7 % 5 = 2 of the second row, so it gets
            // left 2, top 4 and right 2.
            if (position< spanCount){//第一行
                if (position%spanCount==0){//第一列
                    outRect.set(0,0,offset,0);
                }else if (position%spanCount==spanCount-1){//最后一列
                    outRect.set(offset,0,0,0);
                }else {
                    outRect.set(offset,0,offset,0);
                }
            }else {
                // Same column rules as the first row, plus the full spacing on top to separate the
                // row from the one above.
                if (position%spanCount==0){//第一列
                    outRect.set(0,spacing,offset,0);
                }else if (position%spanCount==spanCount-1){//最后一列
                    outRect.set(offset,spacing,0,0);
                }else {
                    outRect.set(offset,spacing,offset,0);
                }
            }
        }
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }
    /**
     * Implemented by the screen; receives the series tapped in any collection's grid.
     */
    public interface OnItemListener{
        void onSeriesClick(VideoSeriesDto series);
    }
}
