/*
 * Shows a catalog of books as a RecyclerView grid, four books per row, and opens a chapter grid
 * under the row of the tapped book. Each adapter row maps to a slice of the flat book list; a tap
 * moves selectedPosition, redraws the old and new rows and reports the book to the
 * CatalogClickListener. When the row holding the selected book is bound, that book's chapters JSON
 * is parsed and handed to a new CommonChapterAdapter. A chapter tap then reports the book id and a
 * chapter number to the same listener, so setCatalogClickListener must be called before the user
 * taps anything.
 */
package com.calmenia.biblevip.function.plan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.CatalogClickListener;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The book list lives in the inherited data field; one RecyclerView item holds up to columnCount
 * books plus an optional chapter grid.
 */
public class CommonCatalogAdapter extends BaseAdapter<CatalogBookDto> {
    public CatalogClickListener catalogClickListener;
    public Activity activity;
    /**
     * Books per row; the index math everywhere divides by it, while the holder has exactly four
     * fixed slots, so binding stays in step with the layout only at 4.
     */
    public int columnCount = 4;
    public LayoutInflater inflater;
    public Gson gson;
    /**
     * Index into the flat book list, not a row index; -1 means no book is open.
     */
    public int selectedPosition = -1;
    /**
     * Whether an introduction entry (chapter id 0) stays in the chapter grid when the book has
     * one.
     */
    public boolean showIntroduction = false;
    public CommonCatalogAdapter(Activity activity,boolean showIntroduction) {
        this.activity = activity;
        this.showIntroduction = showIntroduction;
        gson = new Gson();
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public int getItemCount() {
        // Rows are the book count divided by four, rounded up: 66 books give 17 rows, the last
        // holding books 64 and 65 only.
        return data != null ? (int) Math.ceil((double) data.size()/columnCount) : 0;
    }
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position1) {
        ViewHolder vh = (ViewHolder) holder;

        // Colors and backgrounds are looked up on every bind, so a rebind picks up a changed
        // dark-mode or style preference.
        vh.firstMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));
        vh.firstTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));

        vh.secondMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));
        vh.secondTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));

        vh.thirdMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));
        vh.thirdTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));

        vh.forthMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));
        vh.forthTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light));

        // In light mode the background drawable is found by name from the style color preference,
        // so a drawable must exist for each style value.
        vh.firstChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));
        vh.secondChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));

        vh.thirdChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));
        vh.forthChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));

        // The first slot needs no size check, because every row index below getItemCount starts at
        // an existing book.
        vh.firstMini.setText(data.get(position1*columnCount).getNameMin());
        vh.firstTitle.setText(data.get(position1*columnCount).getName());
        if(selectedPosition == position1*columnCount){
            vh.firstChoose.setSelected(true);
        }else{
            vh.firstChoose.setSelected(false);
        }

        if (data.size() > position1*columnCount + 1) {
            vh.secondChoose.setVisibility(View.VISIBLE);
            vh.secondMini.setText(data.get(position1*columnCount + 1).getNameMin());
            vh.secondTitle.setText(data.get(position1*columnCount + 1).getName());

            if(selectedPosition == position1*columnCount + 1){
                vh.secondChoose.setSelected(true);
            }else{
                vh.secondChoose.setSelected(false);
            }

        } else {
            // INVISIBLE rather than GONE keeps the empty slot's width, so the books in a short
            // last row stay aligned with the columns above.
            vh.secondChoose.setVisibility(View.INVISIBLE);
        }

        if (data.size() > position1*columnCount + 2) {
            vh.thirdChoose.setVisibility(View.VISIBLE);
            vh.thirdMini.setText(data.get(position1*columnCount + 2).getNameMin());
            vh.thirdTitle.setText(data.get(position1*columnCount + 2).getName());

            if(selectedPosition == position1*columnCount + 2){
                vh.thirdChoose.setSelected(true);
            }else{
                vh.thirdChoose.setSelected(false);
            }

        } else {
            vh.thirdChoose.setVisibility(View.INVISIBLE);
        }

        if (data.size() > position1*columnCount + 3) {
            vh.forthChoose.setVisibility(View.VISIBLE);
            vh.forthMini.setText(data.get(position1*columnCount + 3).getNameMin());
            vh.forthTitle.setText(data.get(position1*columnCount + 3).getName());
            if(selectedPosition == position1*columnCount + 3){
                vh.forthChoose.setSelected(true);
            }else{
                vh.forthChoose.setSelected(false);
            }
        } else {
            vh.forthChoose.setVisibility(View.INVISIBLE);
        }

        vh.firstChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called after toggling, so it receives the new selection, or -1
                // when the same book was tapped again to close it.
                toggleSelected(position1*columnCount);
                catalogClickListener.onBookClick(selectedPosition);
            }
        });

        vh.secondChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(position1*columnCount+1);
                catalogClickListener.onBookClick(selectedPosition);
            }
        });

        vh.thirdChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(position1*columnCount+2);
                catalogClickListener.onBookClick(selectedPosition);
            }
        });

        vh.forthChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(position1*columnCount+3);
                catalogClickListener.onBookClick(selectedPosition);
            }
        });

        // Only the row containing the selected book expands: with book 9 selected, 9/4 = 2, so row
        // 2 shows the chapter grid and every other row hides it with GONE.
        if(selectedPosition >= 0 && (selectedPosition/columnCount) == position1){
            vh.chapterGrid.setVisibility(View.VISIBLE);
            // A fresh chapter adapter is built on each bind of the expanded row, so it always
            // reflects the current selection.
            CommonChapterAdapter adapter = new CommonChapterAdapter(activity);
            // Column count must match CommonChapterAdapter's own columnCount, which it uses to
            // decide which divider lines to hide.
            vh.chapterGrid.setNumColumns(JudgeUtils.isPad(activity)?7:5);
            vh.chapterGrid.setAdapter(adapter);
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList;
            // otherwise the remove(0) below would throw UnsupportedOperationException.
            List<CatalogVerseDto> list = new ArrayList<>(Arrays.asList(gson.fromJson(data.get(selectedPosition).getChapters(),CatalogVerseDto[].class)));
            // Drop the introduction entry when it should not be shown
            if(data.get(selectedPosition).getHasSum() == 1 && !showIntroduction){
                list.remove(0);
            }
            adapter.setList(list);

            vh.chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position + 1< 0){
                        return;
                    }
                    // The value reported is grid position + 1, not the tapped entry's id, so the
                    // first chapter reports 1. A shown introduction occupies slot 0 and reports 0.
                    catalogClickListener.onCatalogClick(data.get(selectedPosition).getId(),(data.get(selectedPosition).getHasSum() == 1 && showIntroduction) ? position : position + 1,null);
                }
            });
        }else{
            vh.chapterGrid.setVisibility(View.GONE);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; viewType is not used.
        View view = inflater.inflate(R.layout.item_note_catalog, parent, false);
        return new ViewHolder(view);
    }

    public void setCatalogClickListener(CatalogClickListener catalogClickListener) {
        this.catalogClickListener = catalogClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.first_choose)
        public LinearLayout firstChoose;
        @ViewInject(R.id.first_mini)
        public TextView firstMini;
        @ViewInject(R.id.first_title)
        public TextView firstTitle;

        @ViewInject(R.id.second_choose)
        public LinearLayout secondChoose;
        @ViewInject(R.id.second_mini)
        public TextView secondMini;
        @ViewInject(R.id.second_title)
        public TextView secondTitle;

        @ViewInject(R.id.third_choose)
        public LinearLayout thirdChoose;
        @ViewInject(R.id.third_mini)
        public TextView thirdMini;
        @ViewInject(R.id.third_title)
        public TextView thirdTitle;

        @ViewInject(R.id.forth_choose)
        public LinearLayout forthChoose;
        @ViewInject(R.id.forth_mini)
        public TextView forthMini;
        @ViewInject(R.id.forth_title)
        public TextView forthTitle;

        @ViewInject(R.id.chapter_grid)
        public GridView chapterGrid;



        public ViewHolder(View itemView) {
            super(itemView);
            // xUtils fills each @ViewInject field with the view of the matching id inside
            // itemView.
            x.view().inject(this,itemView);
        }
    }

    /**
     * Tapping the open book closes it; tapping another book redraws its old row, which collapses,
     * and its new row, which expands.
     */
    public final void toggleSelected(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
            notifyItemChanged(position/columnCount);
        } else {
            // With nothing selected, -1 / columnCount truncates to 0 in Java, so row 0 is redrawn
            // before the new selection is set.
            notifyItemChanged(selectedPosition/columnCount);
            selectedPosition = position;
            notifyItemChanged(position/columnCount);
        }
    }
}
