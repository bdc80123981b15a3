/*
 * Lays a book's chapters out as a grid of square numbered cells, one ListView row per line of
 * columnCount cells, and can open a verse-number panel below the row of the selected chapter. The
 * constructor parses the chapters from JSON, sorts them and may drop the introduction entry;
 * getView then slices the sorted list by row. Tapping a cell either toggles selectedPosition,
 * which rebinds every row so only the selected row shows its panel, or reports the chapter
 * straight to ItemInClick. Text colour and backgrounds follow the dark-mode and style preferences,
 * read on each bind.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.BibleVerseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AllChapterAdapter extends BaseListAdapter<Integer> {
    public String className = AllChapterAdapter.class.getSimpleName();
    public List<CatalogVerseDto> verses;
    public Gson gson;
    public LayoutInflater inflater;

    public int columnCount = 7;    // 列表列数, 默认7
    /**
     * Index into verses of the selected chapter, or -1 when none; each row compares
     * selectedPosition / columnCount with its own index.
     */
    public int selectedPosition  = -1; // 全局选中的position
    /**
     * When true a chapter tap toggles selection; when false it reports the chapter at once with
     * verse -1.
     */
    public boolean selectMode;

    public int itemWidth;
    public int bookId;


    // 点击回调
    public interface ItemInClick{
        public void onVerseClick(int book, int ver);
    }
    public ItemInClick itemClickListener;

    public void setItemClickListener(ItemInClick listener ) {
        itemClickListener = listener;
    }


    public final int getTextGrayColor(){
        if (PersonPre.getDark())
            //深色模式下文字的颜色
            return R.color.text_gray_dark;
        else
            //浅色模式下文字GRAY的颜色
            return R.color.text_gray_light;
    }



    public final int getTextStrokeBackground(){
        if (PersonPre.getDark())
            return R.drawable.text_stroke_dark;
        else
            return R.drawable.text_stroke_light;
    }
    /**
     * Dark mode uses a fixed drawable; otherwise the drawable name is built from the style colour
     * preference and resolved by getDrawableId.
     */
    public final int getEmptyVerseBackground() {
        if (PersonPre.getDark())
            return R.drawable.verse_empty_dark;
        else
            return getDrawableId("button_empty_" + PersonPre.getStyleColor());
    }

   public final int getDrawableId(String idName) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        return mContext.getResources().getIdentifier(idName, "drawable", mContext.getPackageName());
    }
    /**
     * 视图类
     * annotation 实现控件自动注入
     */
    public class ViewHolder {
        @ViewInject(R.id.chapter_item_container)
        public LinearLayout chapterContainer;
        @ViewInject(R.id.verse_container)
        public LinearLayout verseContainer;
        @ViewInject(R.id.verse_intro)
        public TextView verseIntro;
        @ViewInject(R.id.verse_list)
        public GridView verseList;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
    /**
     *章节列表构造函数
     */
    public AllChapterAdapter(Context ctx, int bookId, String versesStr, int margin, boolean selectMode) {
        mContext = ctx;
        gson = new Gson();
        this.selectMode = selectMode;
        inflater = LayoutInflater.from(ctx);
        // Pads get 10 columns, phones 7.
        columnCount = JudgeUtils.isPad(ctx) ? 10 : 7;
        int padding = 5 * (columnCount - 1) + margin;
        // Cell side is the screen width minus the 5 dp gaps between columns and the caller's
        // margin, split evenly. Example: phone with margin 60 gives 5*6+60 = 90 dp; on a 1080 px
        // screen at density 3 that is (1080 - 270) / 7 = 115 px.
        this.itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(padding)) / columnCount;
        this.bookId = bookId;
        this.verses = new ArrayList<CatalogVerseDto>();
        try {
            // A parse failure is printed and leaves the list empty, so the grid shows no rows.
            this.verses.addAll(Arrays.asList(gson.fromJson(versesStr, CatalogVerseDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check below looks only at the first entry after sorting.
        Collections.sort(verses);
        // 不显示章节简介, 但有内容
        if (!PersonPre.getIntroVisible() && !verses.isEmpty() && verses.get(0).getId() == 0) {
            verses.remove(0);
        }
    }
    @Override
    public int getCount() {
        // Counts rows, not chapters: 23 chapters over 7 columns give ceil(23 / 7) = 4 rows.
        return verses != null ? (int) Math.ceil((double) verses.size() / (double) columnCount) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int row = position;
        int megRows = 0;
        // Only the last row can be short. With 23 chapters and 7 columns, row 3 has 23 < 28, so it
        // holds 23 % 7 = 2 cells; with 21 chapters row 2 has 21 < 21 false and keeps all 7.
        if (verses.size() < ((row + 1) * columnCount)) {
            megRows = 1;
        }
        int count = megRows == 1 ? verses.size() % columnCount : columnCount;
        // Cells are rebuilt on every bind, since a recycled view may still hold another row's
        // cells.
        holder.chapterContainer.removeAllViews();
        if (count > 0) {
            for (int i = 0; i < count; i ++) {
                TextView textView = new TextView(mContext);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Chapter id 0 shows the introduction label in smaller text; other ids show their
                // number.
                if (verses.get(columnCount * row + i).getId() == 0) {
                    textView.setText(mContext.getString(R.string.introduce));
                    textView.setTextSize(14);
                } else {
                    textView.setText(String.valueOf(verses.get(columnCount * row + i).getId()));
                    textView.setTextSize(16);
                }
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(mContext.getResources().getColor(getTextGrayColor()));
                textView.setBackgroundResource(getTextStrokeBackground());
                final int column = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectMode) {
                            // position * columnCount + column is the chapter's index in verses,
                            // e.g. row 1, column 2 with 7 columns is index 9.
                            toggleSelected(position * columnCount + column);
                        } else {
                            itemClickListener.onVerseClick(verses.get(position * columnCount + column).getId(), -1);
                        }
                    }
                });
                textView.setSelected(true);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        itemWidth, itemWidth);
                // The last column gets no right margin, matching the columnCount - 1 gaps counted
                // in itemWidth; the introduction cell is also shifted up 1 dp with 1 dp below it.
                if (i < columnCount - 1) {
                    if (verses.get(columnCount * row + i).getId() == 0)
                        lp.setMargins(0, DensityUtil.dip2px(-1), DensityUtil.dip2px(5), DensityUtil.dip2px(1));
                    else
                        lp.setMargins(0, 0, DensityUtil.dip2px(5), 0);
                }
                holder.chapterContainer.addView(textView,lp);
            }
        }
        // The verse panel opens only in the row holding selectedPosition and only while the verses
        // preference is on; e.g. selectedPosition 9 with 7 columns opens row 1.
        if (selectedPosition >= 0 && selectedPosition / columnCount == position && PersonPre.getVersesVisible()) {
            holder.verseContainer.setVisibility(View.VISIBLE);
            holder.verseContainer.setBackgroundResource(getEmptyVerseBackground());
            holder.verseIntro.setVisibility(View.GONE);
            // A new verse adapter is built on each bind of the open row; setCount receives the
            // selected chapter's verse count.
            BibleVerseAdapter bibleVerseAdapter = new BibleVerseAdapter(mContext);
            holder.verseList.setNumColumns(JudgeUtils.isPad(mContext) ? 10 : 7);
            holder.verseList.setAdapter(bibleVerseAdapter);
            if (!verses.isEmpty()) {
                String intro = verses.get(selectedPosition).getStatistics();
                if (!TextUtils.isEmpty(intro)) {
                    holder.verseIntro.setVisibility(View.VISIBLE);
                    holder.verseIntro.setText(verses.get(selectedPosition).getStatistics());
                }
                bibleVerseAdapter.setCount(verses.get(selectedPosition).getVerses());
            }
            holder.verseIntro.setTextColor(mContext.getResources().getColor(getTextGrayColor()));
            holder.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Verse numbers are 1-based, so grid position 0 is reported as verse 1,
                    // together with the selected chapter's id.
                    itemClickListener.onVerseClick(verses.get(selectedPosition).getId(), position + 1);
                }
            });
            // Highlights the selected cell with the style colour and grays the rest; the cells
            // were just added in column order, so child i is column i.
            for (int i = 0; i < count; i ++) {
                if (selectedPosition == columnCount * position + i) {
                    ((TextView) holder.chapterContainer.getChildAt(i)).setTextColor(UIUtils.getStyleColor(mContext));
                } else {
                    ((TextView) holder.chapterContainer.getChildAt(i)).setTextColor(mContext.getResources().getColor(getTextGrayColor()));
                }
            }
        } else {
            // Other rows hide the panel and gray every cell, which clears a highlight left from an
            // earlier selection.
            holder.verseContainer.setVisibility(View.GONE);
            for (int i = 0; i < holder.chapterContainer.getChildCount(); i ++) {
                ((TextView) holder.chapterContainer.getChildAt(i)).setTextColor(mContext.getResources().getColor(getTextGrayColor()));
            }
        }
        return convertView;
    }

    public final void toggleSelected(int position) {
        // Tapping the selected chapter again clears the selection and closes its panel; tapping
        // another moves it there. The full refresh rebinds every row so the old row closes too.
        if (selectedPosition == position){
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }
}
