/*
 * Lays out a catalog of entries as RecyclerView rows, where each row is a horizontal LinearLayout
 * holding up to columnCount TextViews built in code. Under the row of the tapped entry, a verse
 * grid, a title block and a bottom view can open. Every cell is tagged chapterNum + "%" + entry
 * id, and the hosting HomeCatalogTwoActivity keeps the selected tag and the multi-selection set
 * that binding reads back to mark cells as selected. A tap stores the tag in the activity, may
 * report onChapterSelected with verse -1, then refreshes all rows and fills the grid; a tap on the
 * grid reports a verse or toggles it. Colours follow PersonPre's dark flag and style colour.
 */
package com.calmenia.biblevip.home.catalog;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 描述 章节适配器
 * */
public class CatalogTwoChapterRecyclerAdapter extends BaseAdapter<Integer> {
    /**
     * Prefix of every cell tag, and the first argument passed to onChapterSelected.
     */
    private int chapterNum;
    private HomeCatalogTwoActivity activity;
    /**
     * Entries read in row-major order: row r holds indices from r*columnCount to the end of that
     * row. An entry with id -1 is a heading cell that ignores taps, and an entry with id 0 shows
     * the introduce label.
     */
    private List<CatalogVerseDto> verseList;
    private int columnCount;
    private LayoutInflater inflater;
    /**
     * Fixed pixel width given to the cells of a short last row, so they keep the width of full-row
     * columns instead of stretching across the row.
     */
    private int itemWidth;

    public CatalogTwoChapterRecyclerAdapter(HomeCatalogTwoActivity activity, List<CatalogVerseDto> verseList, int chapterNum, int columnCount, int itemWidth) {
        this.context = activity;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.verseList = verseList;
        this.chapterNum = chapterNum;
        this.columnCount = columnCount;
        this.itemWidth = itemWidth;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.chapter_item_container)
        LinearLayout container;
        @ViewInject(R.id.verse_grid)
        GridView verseGrid;
        @ViewInject(R.id.chapter_title)
        TextView chapterTitle;
        @ViewInject(R.id.bottom_show)
        View bottomView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the entry count divided by columnCount, rounded up: 50 entries in 6
        // columns give ceil(8.33) = 9 rows. A null list gives no rows.
        int rowCount = 0;
        if (verseList != null)
            rowCount = (int) Math.ceil((double) verseList.size() / columnCount);
        return rowCount;
    }

    /**
     * Takes an entry id, not an adapter position: 0 maps to the introduce string, -1 to the
     * choose-chapter string, and any other id to its number as text.
     */
    private String getItemLabel(int position) {
        if (position == 0) {
            return context.getString(R.string.introduce);
        }
        if (position ==-1){
            return context.getString(R.string.choose_chapter);
        }
        return String.valueOf(position);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The title colour and the row dividers are set on every bind, so a theme change reaches
        // recycled holders too.
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.chapterTitle.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        viewHolder.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        viewHolder.container.setDividerDrawable(ContextCompat.getDrawable(context,PersonPre.getDark()?R.drawable.catalog_divider_dark:R.drawable.catalog_divider_light));
        // A full row has columnCount cells; a last row that the list does not fill has size %
        // columnCount cells. For example, with 50 entries, 6 columns and row 8, 50 < 54, so length
        // = 2.
        int length = columnCount;
        if (verseList.size() < (position + 1) * columnCount) {
            length = verseList.size() % columnCount;
        }
        // params shares the row equally among full-row cells by weight, while lp gives short-row
        // cells the fixed itemWidth; both are 45dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                DensityUtil.dip2px(45));
        params.weight = 1;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
                DensityUtil.dip2px(45));
        //子View数量不符或属于其他行时才重新创建
        if (viewHolder.container.getChildCount() != length
                || !(chapterNum + "%" + verseList.get(columnCount * position).getId()).equals(viewHolder.container.getChildAt(0).getTag())) {
            // Comparing the first child's tag with the tag of the row's first entry detects a
            // holder recycled from another row or catalog. On a match with the right child count,
            // the else branch keeps the existing views and only refreshes colour and selection.
            viewHolder.container.removeAllViews();
            for (int j = 0; j < length; j++) {
                TextView textView = new TextView(context);
                int pos = columnCount * position + j;
                if (pos < 0)
                    pos = 0;
                // A plain colour is used in multi-select with verses hidden, or when nothing is
                // selected. Otherwise a colour state list is used, so the setSelected calls below
                // change the cell's colour.
                if (activity.isMultiSelectMode()&&!PersonPre.getVersesVisible()) {
                    textView.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.white:UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
                }else if(TextUtils.isEmpty(activity.getSelectedTag())){
                    textView.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.white:UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
                }else {
                    textView.setTextColor(ContextCompat.getColorStateList(context,PersonPre.getDark()? R.color.tab_text_color_dark:UIUtils.getColorId(context,"tab_text_color_"+PersonPre.getStyleColor())));
                }
                textView.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(context,"catalog_item_select_"+PersonPre.getStyleColor()));
                textView.setTextSize(15);
                textView.setSingleLine(true);
                textView.setGravity(Gravity.CENTER);
                // Heading entries (id -1) are bold, and they take the muted colour, which
                // overrides the colour chosen above.
                if (verseList.get(pos).getId()==-1){
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
                if(verseList.get(pos).getId()==-1){
                    textView.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_color_not_dark: R.color.text_color_not_light));
                }
                textView.setText(getItemLabel(verseList.get(pos).getId()));
                // The tag identifies the cell across binds, and the click handler parses the entry
                // id back from the part after "%".
                textView.setTag(chapterNum + "%" + verseList.get(pos).getId());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the heading cell do nothing.
                        if (v.getTag().equals(chapterNum+"%-1"))
                            return;
                        if (activity!=null){
                            activity.setSelectedTag((String) v.getTag());
                            // Catalog type 3 reports the entry only when verses are hidden, other
                            // positive types only when verses are not selectable, and type 0 or
                            // below only when verses are hidden and multi-select is off. Passing
                            // verse -1 means no verse is chosen yet.
                            if(activity.getCatalogType()>0){
                                if (activity.getCatalogType()==3){
                                    if (!PersonPre.getVersesVisible())
                                        activity.onChapterSelected(chapterNum, Integer.parseInt(((String) v.getTag()).split("%")[1]),-1);
                                }else if(!activity.isVerseSelectable()){
                                    activity.onChapterSelected(chapterNum, Integer.parseInt(((String) v.getTag()).split("%")[1]),-1);
                                }
                            }else{
                                if (!PersonPre.getVersesVisible()&&!activity.isMultiSelectMode()){
                                    activity.onChapterSelected(chapterNum, Integer.parseInt(((String) v.getTag()).split("%")[1]),-1);
                                }
                            }
                        }
                        // Rebinds every row so that the previous selection and any grid that was
                        // open are redrawn; the grid for this row is then filled directly on this
                        // holder.
                        notifyDataSetChanged();
                        // plus is -1 for a non-empty list, so the selected entry is read at index
                        // id + 1. For example, with 6 columns, id 5 maps to index 6, and (5 + 1) /
                        // 6 = 1 makes row 1 the current line.
                        int plus = -1;
                        if (verseList.isEmpty()&&verseList.get(position).getId()!=0){
                            plus = 0;
                        }
                        boolean versesShow = false;
                        if (activity.getCatalogType()>0&&activity.getCatalogType()!=3){
                            versesShow = !activity.isVerseSelectable();
                        }
                        boolean showAount = PersonPre.getVersesVisible()||activity.getCatalogType()==2;
                        boolean isSelected = !TextUtils.isEmpty(activity.getSelectedTag());
                        boolean isCurrentLine = false;
                        if (activity.getSelectedTag().split("%").length>=2){
                            isCurrentLine = (Integer.parseInt(activity.getSelectedTag().split("%")[1])-plus)/columnCount==position;
                        }
                        // The grid area stays hidden when a positive type other than 3 has
                        // non-selectable verses, when counts are not shown (verses hidden and type
                        // not 2), when nothing is selected, or when the selected entry lies in
                        // another row.
                        if (versesShow||(!showAount)||(!isSelected)||!isCurrentLine){
                            viewHolder.bottomView.setVisibility(View.GONE);
                            viewHolder.chapterTitle.setVisibility(View.GONE);
                            viewHolder.verseGrid.setVisibility(View.GONE);
                        }else {
                            viewHolder.verseGrid.setVisibility(View.VISIBLE);
                            // The grid uses 10 columns on tablets and 7 otherwise.
                            viewHolder.verseGrid.setNumColumns(JudgeUtils.isPad(CatalogTwoChapterRecyclerAdapter.this.context)?10:7);
                            CatalogVerseDto catalogVerseDto = verseList.get(Integer.parseInt(activity.getSelectedTag().split("%")[1])-plus);
                            // The verse adapter gets getVerses()+1 items; item 0 is ignored on
                            // click, so grid positions equal verse numbers.
                            final CatalogTwoVerseAdapter verseAdapter = new CatalogTwoVerseAdapter(CatalogTwoChapterRecyclerAdapter.this.context,catalogVerseDto.getVerses()+1,chapterNum,catalogVerseDto.getId());
                            viewHolder.verseGrid.setAdapter(verseAdapter);
                            viewHolder.verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    // A selected tag without a part after "%" carries no entry id
                                    // to report.
                                    if (activity.getSelectedTag().split("%").length<2)
                                        return;
                                    if (pos==0)
                                        return;
                                    // Positive catalog types and single-select report the tapped
                                    // verse together with the selected entry id, while
                                    // multi-select toggles the verse in the activity's set
                                    // instead.
                                    if (activity.getCatalogType()>0){
                                        verseAdapter.notifyDataSetChanged();
                                        activity.onChapterSelected(chapterNum,Integer.parseInt(activity.getSelectedTag().split("%")[1]),pos);

                                    }else if (activity.isMultiSelectMode()){
                                        activity.toggleVerse(pos);
                                        verseAdapter.notifyDataSetChanged();
                                    }else{
                                        verseAdapter.notifyDataSetChanged();
                                        activity.onChapterSelected(chapterNum,Integer.parseInt(activity.getSelectedTag().split("%")[1]),pos);

                                    }
                                }
                            });
                            // The title shows each getTs item as "I.T", one per line; it is
                            // cleared first so that reopening the grid does not repeat the lines.
                            if (catalogVerseDto.getTs()!=null&&!catalogVerseDto.getTs().isEmpty()){
                                viewHolder.chapterTitle.setVisibility(View.VISIBLE);
                                viewHolder.chapterTitle.setText("");
                                for(int i = 0;i<catalogVerseDto.getTs().size();i++ ){
                                    if (i>0){
                                        viewHolder.chapterTitle.append("\n");
                                    }
                                    viewHolder.chapterTitle.append(catalogVerseDto.getTs().get(i).getI()+"."+catalogVerseDto.getTs().get(i).getT());
                                }
                            }else {
                                viewHolder.chapterTitle.setVisibility(View.GONE);
                            }
                            viewHolder.bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Outside catalog type -1 multi-select with verses hidden, the single selected tag
                // decides selection, and the selected cell gains the chapter suffix (except the
                // introduce label) while the other cells lose it. Inside that mode, membership in
                // getMultiSelection decides selection instead.
                if (!(activity.getCatalogType()==-1&&activity.isMultiSelectMode()&&!PersonPre.getVersesVisible())){
                    if (activity.getSelectedTag().equals(textView.getTag())){
                        textView.setSelected(true);
                        if (!textView.getText().toString().endsWith(getChapterSuffix())&&!textView.getText().toString().equals(context.getString(R.string.introduce)))
                            textView.append(getChapterSuffix());
                    }else {
                        textView.setSelected(false);
                        // Labels made only of digits carry no suffix, so only labels with extra
                        // text are stripped, and the choose-chapter label is left untouched.
                        if (!TextUtils.isDigitsOnly(textView.getText())&&!textView.getText().toString().equals(context.getString(R.string.choose_chapter))){
                            textView.setText(textView.getText().toString().replace(getChapterSuffix(),""));
                        }

                    }
                }else {
                    if (activity.getMultiSelection().contains(String.valueOf(textView.getTag()))){
                        textView.setSelected(true);
                    }else {
                        textView.setSelected(false);
                    }
                }
                // Only a short row gets fixed-width cells, which keeps them aligned under the
                // columns of the full rows above.
                if (length<columnCount){
                    textView.setLayoutParams(lp);
                }else {
                    textView.setLayoutParams(params);
                }
                viewHolder.container.addView(textView);
            }
        }else {
            // Existing cells keep their text and click listeners, and only colour and selection
            // are refreshed. The choose-chapter cell is recognised by its text here, so it keeps
            // the muted colour.
            for (int j = 0; j < viewHolder.container.getChildCount(); j++) {
                TextView tv = (TextView) viewHolder.container.getChildAt(j);
                if (tv.getText().toString().equals(context.getString(R.string.choose_chapter))){
                    tv.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_color_not_dark: R.color.text_color_not_light));
                }else if (activity.isMultiSelectMode()&&!PersonPre.getVersesVisible()) {
                    tv.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.white:UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
                }else if(TextUtils.isEmpty(activity.getSelectedTag())){
                    tv.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.white:UIUtils.getColorId(context,"bible_color_"+PersonPre.getStyleColor())));
                }else {
                    tv.setTextColor(ContextCompat.getColorStateList(context,PersonPre.getDark()? R.color.tab_text_color_dark:UIUtils.getColorId(context,"tab_text_color_"+PersonPre.getStyleColor())));
                }

                if (!(activity.getCatalogType()==-1&&activity.isMultiSelectMode()&&!PersonPre.getVersesVisible())){
                    if (activity.getSelectedTag().equals(tv.getTag())){
                        tv.setSelected(true);
                        if (!tv.getText().toString().endsWith(getChapterSuffix())&&!tv.getText().toString().equals(context.getString(R.string.introduce)))
                            tv.append(getChapterSuffix());
                    }else {
                        tv.setSelected(false);
                        if (!TextUtils.isDigitsOnly(tv.getText())&&!tv.getText().toString().equals(context.getString(R.string.choose_chapter))){
                            tv.setText(tv.getText().toString().replace(getChapterSuffix(),""));
                        }
                    }
                }else {
                    if (activity.getMultiSelection().contains(String.valueOf(tv.getTag()))){
                        tv.setSelected(true);
                    }else {
                        tv.setSelected(false);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row view is inflated without attaching it, because RecyclerView adds it to the
        // parent itself.
        View view = inflater.inflate(R.layout.item_two_catalog_chapter,parent,false);
        return new ViewHolder(view);
    }
    /*
     * 描述   根据语言 添加 章字
     * */
    private String getChapterSuffix(){
        // Returns "章" when LanguageUtil.getNowIso gives CN or TW for the saved system language,
        // and an empty string otherwise. With the empty suffix, endsWith is always true, so
        // nothing is appended, and replace removes nothing.
        String uiLanguage = PersonPre.getSystemLanguage();
        String country_code = LanguageUtil.getNowIso(uiLanguage);
        if ("CN".equals(country_code)||"TW".equals(country_code)){
            return "章";
        }
        return "";
    }
}
