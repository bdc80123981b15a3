/*
 * Shows the current Bible's appendix entries as rows of up to four title cells and opens the
 * chosen appendix page. initWidget loads the entries once from the host activity's read DAO and
 * splits them with groupIntoRows. The row adapter binds the titles and wires each cell to
 * showAppendixDetail. That method either expands a three-column grid of the entry's chapters under
 * the row, or calls launchAppendix straight away. launchAppendix looks up the page content and
 * starts AppendixActivity. Every chapter grid created here shares the fragment's single
 * selectedPosition field for its highlight.
 */
package com.calmenia.biblevip.home.catalog.fragment;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.AppendixEntity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.ChaptersEntity;
import com.calmenia.biblevip.home.catalog.AppendixActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_two_catalog)
public class CatalogThereflFragment extends BaseFragment {
    public int currentPage = 1;
    /**
     * Text size in dp for every row title. It is applied through AbsoluteSizeSpan with its dip
     * flag set to true.
     */
    public int fontSize = 17;
    @ViewInject(R.id.catalog_list)
    public RecyclerView catalogList;
    public CommonRecyclerAdapter adapter;
    /**
     * Host activity, assigned in initWidget. showAppendixDetail and launchAppendix read the DAO
     * and the current Bible id through it, so they only work after initWidget has run.
     */
    public HomeCatalogClassicActivity activity;
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // The cast throws ClassCastException unless the host is a HomeCatalogClassicActivity.
        activity = (HomeCatalogClassicActivity) getHostActivity();
        catalogList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is read only once, so the rows built from it stay fixed for the life of this
        // adapter.
        List<AppendixEntity> appendixList=activity.getReadDao().getAppendixList(activity.getCurrentBibleId());
        // Each adapter item is one row: a list of one to four entries, as produced by
        // groupIntoRows.
        catalogList.setAdapter(adapter = new CommonRecyclerAdapter<List<AppendixEntity>>(getContext(),groupIntoRows(appendixList),R.layout.item_catalog_two_fl) {
            @Override
            public void convert(ViewHolder holder, final List<AppendixEntity> rowEntities, final int position) {
                final TextView first_choose=holder.getView(R.id.first_choose);
                final TextView second_choose=holder.getView(R.id.second_choose);
                final TextView third_choose=holder.getView(R.id.third_choose);
                final TextView four_choose=holder.getView(R.id.four_choose);
                // Nested grid that shows the chapters of a tapped cell. It is hidden on every bind
                // because a recycled holder may still show the grid expanded for an earlier row.
                final RecyclerView chapterList=holder.getView(R.id.chapter_list);
                chapterList.setVisibility(View.GONE);
                // Selection is cleared on bind for the same reason: a recycled cell must not keep
                // another row's highlight.
                first_choose.setSelected(false);
                second_choose.setSelected(false);
                third_choose.setSelected(false);
                four_choose.setSelected(false);
                //处理夜间模式
                first_choose.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                second_choose.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                third_choose.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                four_choose.setTextColor(ContextCompat.getColorStateList(mContext,!PersonPre.getDark()?R.color.feed_select_color_light2:R.color.feed_select_color_dark));
                // Outside dark mode the drawable is looked up by name: two_catalog_back_ followed
                // by the stored style colour.
                first_choose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
                second_choose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
                third_choose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
                four_choose.setBackgroundResource(!PersonPre.getDark()?UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()):R.drawable.two_catalog_back_dark);
                // The first cell is always filled. groupIntoRows never emits an empty row, so
                // index 0 always exists.
                final SpannableString ss = new SpannableString(rowEntities.get(0).getTitle());//字体
                AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(fontSize,true);
                ss.setSpan(fontSizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                first_choose.setText(ss);
                // Missing cells are made INVISIBLE rather than GONE, so they still take up their
                // space and the cells that remain keep their place in the row.
                if(rowEntities.size()>1){
                    final SpannableString ss2 = new SpannableString(rowEntities.get(1).getTitle());
                    AbsoluteSizeSpan fontSizeSpan2 = new AbsoluteSizeSpan(fontSize,true);
                    ss2.setSpan(fontSizeSpan2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    second_choose.setText(ss2);
                    second_choose.setVisibility(View.VISIBLE);
                }else {
                    second_choose.setVisibility(View.INVISIBLE);
                }
                if(rowEntities.size()>2){
                    final SpannableString ss3 = new SpannableString(rowEntities.get(2).getTitle());
                    AbsoluteSizeSpan fontSizeSpan3 = new AbsoluteSizeSpan(fontSize,true);
                    ss3.setSpan(fontSizeSpan3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    third_choose.setText(ss3);
                    third_choose.setVisibility(View.VISIBLE);
                }else {
                    third_choose.setVisibility(View.INVISIBLE);
                }
                if(rowEntities.size()>3){
                    final SpannableString ss4= new SpannableString(rowEntities.get(3).getTitle());
                    AbsoluteSizeSpan fontSizeSpan4 = new AbsoluteSizeSpan(fontSize,true);
                    ss4.setSpan(fontSizeSpan4, 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    four_choose.setText(ss4);
                    four_choose.setVisibility(View.VISIBLE);
                }else {
                    four_choose.setVisibility(View.INVISIBLE);
                }
                // Every cell handler clears all four selections first. Only the tapped cell can
                // end up selected, and only when it has chapters.
                first_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        first_choose.setSelected(false);
                        second_choose.setSelected(false);
                        third_choose.setSelected(false);
                        four_choose.setSelected(false);
                        showAppendixDetail(rowEntities.get(0),first_choose,chapterList);
                    }
                });
                second_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        first_choose.setSelected(false);
                        second_choose.setSelected(false);
                        third_choose.setSelected(false);
                        four_choose.setSelected(false);
                        showAppendixDetail(rowEntities.get(1),second_choose,chapterList);
                    }
                });
                third_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        first_choose.setSelected(false);
                        second_choose.setSelected(false);
                        third_choose.setSelected(false);
                        four_choose.setSelected(false);
                        showAppendixDetail(rowEntities.get(2),third_choose,chapterList);
                    }
                });
                four_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        first_choose.setSelected(false);
                        second_choose.setSelected(false);
                        third_choose.setSelected(false);
                        four_choose.setSelected(false);
                        showAppendixDetail(rowEntities.get(3),four_choose,chapterList);
                    }
                });
            }
        });
    }

    /**
     * Position of the highlighted chapter. It is shared by every chapter grid and reset to -1 each
     * time a cell with chapters is expanded, so it only reflects the grid opened most recently.
     */
    public int selectedPosition;

    //显示二级附录详情
    public final void showAppendixDetail(final AppendixEntity entity, TextView textView, RecyclerView chapterList) {
        // chapters is a JSON array string. A non-empty one produces an inline chapter grid; an
        // empty or null one opens the appendix page directly.
        String chapters = entity.getChapters();
        // The grid is hidden first so that a tap on a cell without chapters leaves the row
        // collapsed.
        chapterList.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(chapters)) {//有子章节
            textView.setSelected(true);
            // Parses the JSON array into ChaptersEntity items with Gson type information. Each
            // item supplies its display text through getT and a chapter id through getId.
            List<ChaptersEntity> chapterData = Tools.getJson2ArrayList(chapters, new TypeToken<List<ChaptersEntity>>() {}.getType());
            // -1 matches no adapter position, so a freshly expanded grid shows no chapter
            // highlighted.
            selectedPosition = -1;//默认取消选择
            chapterList.setVisibility(View.VISIBLE);
            chapterList.setAdapter(new CommonRecyclerAdapter<ChaptersEntity>(getContext(), chapterData, R.layout.item_catalog_two_fl_item) {
                @Override
                public void convert(ViewHolder holder, final ChaptersEntity chapter, final int position) {
                    final TextView verse_text = holder.getView(R.id.verse_text);
                    verse_text.setText(chapter.getT());
                    // The highlighted chapter gets a solid red-family colour. The others get the
                    // same themed drawable as the row cells.
                    if (selectedPosition == position) {
                        verse_text.setBackgroundColor(ContextCompat.getColor(CatalogThereflFragment.this.getContext(), PersonPre.getDark() ? R.color.date_red_dark : R.color.date_red_light));
                    } else {
                        verse_text.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
                    }
                    verse_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records the tap and rebinds the whole grid, which moves the
                            // highlight from the previous chapter to this one before the page
                            // opens.
                            selectedPosition = position;
                            notifyDataSetChanged();
                            // The title puts the chapter text before the entry title. For example,
                            // a chapter text "3" with entry title "Notes" gives "3 Notes".
                            launchAppendix(entity.getId(), chapter.getId(), chapter.getT()+" "+entity.getTitle());
                        }
                    });
                }
            });
            // Lays the chapters out in three columns, so 7 chapters fill rows of 3, 3 and 1.
            chapterList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {//直接显示附录内容
            // With no sub-chapters, chapter id 1 is used, so appendix 5 is looked up under the key
            // "5_1".
            launchAppendix(entity.getId(), 1, entity.getTitle());
        }
    }

    //拉起附录
    public final void launchAppendix(int appendixId, int chapterId,String title) {
            // The page is keyed by appendix id and chapter id joined with an underscore. For
            // example, appendix 12 chapter 3 gives "12_3".
            AppendixWebEntity appendixWebEntity = activity.getReadDao().getAppendixWebData(activity.getCurrentBibleId(), appendixId + "_" + chapterId);
            Intent appendix = new Intent(activity, AppendixActivity.class);
            // The entity is passed to AppendixActivity as a Gson JSON string under "dataJson",
            // with the display text under "title".
            appendix.putExtra("dataJson", new Gson().toJson(appendixWebEntity));
            appendix.putExtra("title", title);
            startActivity(appendix);
    }
    /**
     * 列表数据分组
     */
    public final List<List<AppendixEntity>> groupIntoRows(List<AppendixEntity> data) {
        // Cuts the list into consecutive rows of four in their original order. For example, 10
        // entries give rows of 4, 4 and 2, and an empty list gives no rows.
        List<List<AppendixEntity>> rowList = new ArrayList<>();
        List<AppendixEntity> rows = new ArrayList<>();
        for (AppendixEntity item : data) {
            rows.add(item);
            // Once a row reaches four entries it is stored and a new list is started, so stored
            // rows are never modified again.
            if (rows.size() == 4) {
                rowList.add(rows);
                rows = new ArrayList<>();
            }
        }
        // Keeps a final partial row. The size check also ensures no empty row is ever added.
        if (rows.size() > 0) {
            rowList.add(rows);
        }
        return rowList;
    }
}
