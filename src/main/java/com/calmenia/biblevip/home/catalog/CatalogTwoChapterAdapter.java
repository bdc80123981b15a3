/*
 * Lays out one book's chapters as a grid inside a list. Each list row holds up to columnCount
 * chapter cells, and the row holding the selected chapter can also expand a verse grid with
 * section titles beneath it. The constructor parses the chapter JSON, sorts it, may drop the intro
 * entry and puts a placeholder cell at index 0, so each chapter's list index is its id plus a
 * fixed offset. getView builds or restyles cells from the host activity's selected chapter key and
 * its multi-choice adapter, and tags each cell as book%id. Clicks on chapter cells and verses go
 * back to the activity, and each chapter click calls notifyDataSetChanged so every row is redrawn
 * for the new selection.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Row-based adapter: getCount and getView work in rows of chapter cells, not in single chapters.
 */
public class CatalogTwoChapterAdapter extends BaseListAdapter<Integer> {

    /**
     * After construction, index 0 holds the placeholder (id -1, verses -1), followed by the intro
     * entry (id 0) when it is kept; getView reads it as row * columnCount + column.
     */
    public List<CatalogVerseDto> chapterList;
    /**
     * Book number written into every cell tag as bookIndex%chapterId and passed to the activity's
     * callbacks.
     */
    public int bookIndex;
    /**
     * Cells per row: 7 when JudgeUtils.isPad reports a tablet, 5 otherwise.
     */
    public int columnCount;
    public LayoutInflater inflater;

    /**
     * Pixel width of one cell. Only the last, partly filled row uses it, so its cells match the
     * width of the weighted cells in full rows.
     */
    public int itemWidth;

    /**
     * Set only when the context is a HomeCatalogClassicActivity. getView calls it without a null
     * check and also casts mContext to that class, so the adapter expects to run inside that
     * activity.
     */
    public HomeCatalogClassicActivity activity=null;
    /**
     * dip is the horizontal space, in dp, that is subtracted from the usable screen width before
     * it is divided among the columns.
     */
    public CatalogTwoChapterAdapter(Context context, String chapterList, int dip,int bookIndex) {
        this.mContext=context;
        Gson gson = new Gson();
        if(mContext instanceof HomeCatalogClassicActivity){
            activity = (HomeCatalogClassicActivity) mContext;
        }
        inflater = LayoutInflater.from(context);
        this.bookIndex = bookIndex;
        columnCount = JudgeUtils.isPad(context)?7:5;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
            // Portrait uses the screen's short side: 1080 px wide with dip converting to 40 px
            // gives (1080 - 40) / 5 = 208 px per cell.
            itemWidth = (Math.min(dm.heightPixels, dm.widthPixels)-DensityUtil.dip2px(dip)) / columnCount;
        }else {
            // Landscape sizes the grid for half of the long side and subtracts dip - 0.4 dp
            // instead of dip.
            itemWidth = (Math.max(dm.heightPixels, dm.widthPixels)/2-DensityUtil.dip2px(dip-0.4f)) / columnCount;
        }
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the remove and
        // add calls below.
        this.chapterList = new ArrayList<>(Arrays.asList(gson.fromJson(chapterList,CatalogVerseDto[].class)));
        // Ordering comes from CatalogVerseDto's own compareTo.
        Collections.sort(this.chapterList);
        // Without braces, the next if is this one's whole body. The intro entry is dropped only
        // when the intro preference is off or the catalog type is 2 or 7, and only if it sorted to
        // the front.
        if(!PersonPre.getIntroVisible()||(activity!=null&&(activity.getCatalogType()==2||activity.getCatalogType()==7)))
        if(this.chapterList.get(0).getId()==0){
            this.chapterList.remove(0);
        }

        // The placeholder shifts every chapter one index to the right. It shows the choose_chapter
        // label in bold gray, and its clicks are ignored.
        CatalogVerseDto temp = new CatalogVerseDto();
        temp.setId(-1);
        temp.setVerses(-1);
        this.chapterList.add(0,temp);
    }

    /**
     * xUtils fills the annotated fields from the inflated row. The holder is kept in the row's tag
     * so recycled rows skip the lookup.
     */
    public class ViewHolder {
        @ViewInject(R.id.bottom_show)
        public View bottomShow;

        @ViewInject(R.id.chapter_title)
        public TextView titleView;

        @ViewInject(R.id.chapter_item_container)
        public LinearLayout container;

        @ViewInject(R.id.verse_grid)
        public GridView verseGrid;

        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }

    /**
     * Maps an entry id to its label: 0 gives the intro text, -1 the choose-chapter prompt, and any
     * other id its number, such as "12".
     */
    public final String chapterString(int id){
        if(id==0){
            return mContext.getString(R.string.introduce);
        }else if(id==-1){
            return mContext.getString(R.string.choose_chapter);
        }
        return String.valueOf(id);
    }

    /**
     * Suffix for selected chapter labels: "章" when the current ISO is CN or TW, otherwise empty.
     * With an empty suffix, endsWith in getView is always true, so nothing is appended.
     */
    public final String getChinese(){
        String lang = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if("CN".equals(lang) || "TW".equals(lang)){
            return "章";
        }
        return "";
    }

    @Override
    public int getCount() {
        if(chapterList==null)return 0;
        // Rows round up: 51 entries in 5 columns give ceil(10.2) = 11 rows, and the last row has
        // one cell.
        return (int)Math.ceil(chapterList.size() * 1.0 / columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_two_catalog_chapter, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Applied on every bind, new or recycled, so each row follows the current PersonPre dark
        // setting.
        holder.titleView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?R.color.text_gray_dark:R.color.text_gray_light));
        holder.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        holder.container.setDividerDrawable(ContextCompat.getDrawable(mContext,
                PersonPre.getDark()?R.drawable.catalog_divider_dark:
                                    R.drawable.catalog_divider_light));

        // Full rows get columnCount cells and the last row gets the remainder: with 51 entries and
        // 5 columns, row 10 gets 51 % 5 = 1. When the size is an exact multiple, the first test
        // holds for the last row too, so the remainder 0 is never used.
        int columnsNum = chapterList.size() >= columnCount * (1 + position) ? columnCount : chapterList.size() % columnCount;

        int height = DensityUtil.dip2px(45);
        // Zero width with weight 1 splits a full row evenly among its cells.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
        layoutParams.weight = 1;

        final LinearLayout.LayoutParams widthLayoutParams = new LinearLayout.LayoutParams(itemWidth, height);

        // Cells are rebuilt unless the recycled row already holds this row's cells. Otherwise the
        // existing cells are restyled in place, using the book and id stored in each
        // cell's tag.
        if (holder.container.getChildCount() != columnsNum
                || !(bookIndex+"%"+chapterList.get(position * columnCount).getId()).equals(holder.container.getChildAt(0).getTag())) {
            // Old cells are discarded before columnsNum new ones are added, so the container never
            // mixes cells from two rows.
            holder.container.removeAllViews();
            for(int i = 0; i < columnsNum; i++) {
                TextView text = new TextView(mContext);
                // A plain color is used in multi mode with verses hidden, or when no chapter is
                // selected. Otherwise a color state list is used, and it follows the setSelected
                // calls below.
                if(activity.isMultiMode()&&!PersonPre.getVersesVisible()) {
                    text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                }else{
                    if(TextUtils.isEmpty(activity.getSelectedChapterKey())) {
                        text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                    }else{
                        text.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_"+PersonPre.getStyleColor())));
                    }
                }
                text.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext, "catalog_item_select_"+PersonPre.getStyleColor()));
                text.setTextSize(15);
                text.setSingleLine(true);
                text.setGravity(Gravity.CENTER);
                // Row 2, column 3 with 5 columns reads entry 2 * 5 + 3 = 13.
                int index = position * columnCount + i;
                if(index<0)index=0;
                if(chapterList.get(index).getId() == -1){
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }else{
                    text.setTypeface(Typeface.DEFAULT);
                }
                // This comes after the color choice above so the placeholder's gray overrides it.
                if(chapterList.get(index).getId() == -1){
                    text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?R.color.text_color_not_dark:R.color.text_color_not_light));
                }
                text.setText(chapterString(chapterList.get(index).getId()));
                // A tag such as "3%12" is compared with the activity's selected chapter key and is
                // split again when the row is rebound or clicked.
                text.setTag(bookIndex+"%"+chapterList.get(index).getId());
                // A non-null dto means the multi-choice adapter already holds this book and
                // chapter, which marks the cell as selected below.
                CommonChooseDto dto = ((HomeCatalogClassicActivity)mContext).getMultiAdapter().findChooseDto(bookIndex,chapterList.get(index).getId());
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Placeholder cells react to nothing, not even a redraw.
                        if(view.getTag().equals(bookIndex+"%"+"-1")){
                            return;
                        }
                        if(activity!=null) {
                            // The chapter is first made the selection. The calls below then report
                            // it with verse -1, meaning chapter only, when no verse grid will be
                            // offered for it.
                            activity.selectChapter((String) view.getTag());
                            // Type 3 checks the verses preference, types 6 and other positive
                            // types check the activity's isVerseVisible, and type 7 always reports
                            // at once.
                            if(activity.getCatalogType()>0){
                                if(activity.getCatalogType()==3){
                                    if(!PersonPre.getVersesVisible()){
                                        activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }else if(activity.getCatalogType()==6){
                                    if(!activity.isVerseVisible()){
                                        activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }else if(activity.getCatalogType() == 7){
                                    activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                }else{
                                    if(!activity.isVerseVisible()){
                                        activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }
                            }else{
                                // Types 0 and below report only when verses are hidden and multi
                                // mode is off.
                                if(!PersonPre.getVersesVisible()&&!activity.isMultiMode()){ //点击章节
                                    activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                }
                            }
                        }
                        // Every row is redrawn so the old selection loses its styling and the
                        // verse grid moves under the new row.
                        notifyDataSetChanged();
                    }
                });
                // In multi mode with type -1, hasChoose sets the selection first. The findChooseDto
                // result then overrides it, so the final state and background follow dto.
                if(activity.getCatalogType()==-1&&activity.isMultiMode() && !PersonPre.getVersesVisible()){
                    if(activity.getMultiAdapter().hasChoose(String.valueOf(text.getTag()))){
                        text.setSelected(true);
                    }else{
                        text.setSelected(false);
                    }
                    if(dto!=null){
                        text.setSelected(true);
                        text.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_light:UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    }else {
                        text.setSelected(false);
                        text.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext, "catalog_item_select_"+PersonPre.getStyleColor()));
                    }
                } else if (activity.getSelectedChapterKey().equals((text.getTag())) || dto != null) {
                    text.setSelected(true);
                    text.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_light:UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    if(!text.getText().toString().endsWith(getChinese())&&!text.getText().toString().equals(mContext.getString(R.string.introduce))){
                        text.append(getChinese());
                    }
                }else {
                    text.setSelected(false);
                    text.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext, "catalog_item_select_"+PersonPre.getStyleColor()));
                    // Unselected cells lose the suffix, so "12章" becomes "12". Labels that are
                    // only digits and the choose-chapter prompt are left untouched.
                    if(!TextUtils.isDigitsOnly(text.getText()) && !text.getText().toString().equals(mContext.getString(R.string.choose_chapter))) {
                        text.setText(text.getText().toString().replace(getChinese(), ""));
                    }
                }
                // A partly filled row uses fixed-width cells, so one leftover cell does not
                // stretch across the row.
                if(columnsNum < columnCount) {
                    text.setLayoutParams(widthLayoutParams);
                }else {
                    text.setLayoutParams(layoutParams);
                }
                holder.container.addView(text);
            }
        } else {
            // The recycled row already shows this row's cells, so only colors, selection and
            // suffixes are refreshed.
            for(int i = 0; i < holder.container.getChildCount(); i++) {
                TextView text = (TextView)holder.container.getChildAt(i);
                // In this branch the placeholder is found by its label, because no id is at hand.
                if(text.getText().toString().equals(mContext.getString(R.string.choose_chapter))){
                    text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?R.color.text_color_not_dark:R.color.text_color_not_light));
                }else{
                    if(activity.isMultiMode()&&!PersonPre.getVersesVisible()) {
                        text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                    }else{
                        if(TextUtils.isEmpty(activity.getSelectedChapterKey())) {
                            text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                        }else{
                            text.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_"+PersonPre.getStyleColor())));
                        }
                    }
                }
                // Rebuilds book and chapter from the tag: "3%12" gives book 3 and chapter 12.
                String tag = (String)text.getTag();
                CommonChooseDto dto=null;
                if(!TextUtils.isEmpty(tag)){
                    String[] arr = tag.split("%");
                    int book=Integer.parseInt(arr[0]);
                    int page=Integer.parseInt(arr[1]);
                    dto = ((HomeCatalogClassicActivity)mContext).getMultiAdapter().findChooseDto(book,page);
                }
                if(activity.getCatalogType()==-1&&activity.isMultiMode()&&!PersonPre.getVersesVisible()){
                    if(activity.getMultiAdapter().hasChoose(String.valueOf(text.getTag()))){
                        text.setSelected(true);
                    }else{
                        text.setSelected(false);
                    }
                    if(dto!=null){
                        text.setSelected(true);
                        text.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_light:UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    }else {
                        text.setSelected(false);
                        text.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext, "catalog_item_select_"+PersonPre.getStyleColor()));
                    }
                }else if (activity.getSelectedChapterKey().equals(text.getTag()) || dto != null) {
                    text.setSelected(true);
                    text.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.main_text_light:UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    if(!text.getText().toString().endsWith(getChinese())&&!text.getText().toString().equals(mContext.getString(R.string.introduce))){
                        text.append(getChinese());
                    }
                }else {
                    text.setSelected(false);
                    text.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext, "catalog_item_select_"+PersonPre.getStyleColor()));
                    if(!TextUtils.isDigitsOnly(text.getText()) && !text.getText().toString().equals(mContext.getString(R.string.choose_chapter))) {
                        text.setText(text.getText().toString().replace(getChinese(), ""));
                    }
                }
            }
        }
        // staAll is -1 when the intro entry sits at index 1, so a chapter's list index is its id -
        // staAll. With the intro present, chapter 12 is at index 13, which is row 13 / 5 = 2.
        // Without it, chapter 12 is at index 12, also row 2.
        int staAll=0;
        if(!chapterList.isEmpty()) {
            if (chapterList.get(1).getId() == 0) {
                staAll=-1;
            }
        }
        // The row expands only when all of these hold: positive types other than 3 need
        // activity.isVerseVisible; the verses preference is on or the type is 2; a chapter is
        // selected; and this position is the selected chapter's row.
        if((activity.getCatalogType()>0&&activity.getCatalogType()!=3?activity.isVerseVisible():true)&&
                (PersonPre.getVersesVisible()||activity.getCatalogType()==2) && !TextUtils.isEmpty(activity.getSelectedChapterKey()) &&
                (position == (Integer.parseInt(activity.getSelectedChapterKey().split("%")[1]) - staAll)/columnCount)) {
            // Type 7 hides the expansion even when the conditions hold.
            if(activity.getCatalogType()==7){
                holder.bottomShow.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.verseGrid.setVisibility(View.GONE);
            }else{
                holder.verseGrid.setVisibility(View.VISIBLE);
                // 10 verse columns on tablets, 7 otherwise.
                holder.verseGrid.setNumColumns(JudgeUtils.isPad(mContext)?10:7);
                int index = Integer.parseInt(activity.getSelectedChapterKey().split("%")[1]) - staAll;
                // Keeps the lookup inside the list when the selected id maps past the last entry.
                if(index >= chapterList.size()) index = chapterList.size() - 1;
                CatalogVerseDto counts = chapterList.get(index);
                // The item count is the chapter's verse count plus two. The click handler treats
                // the first and last positions apart from the others. A new adapter is created on
                // every bind of the expanded row.
                CatalogTwoVerseAdapter adapter = new CatalogTwoVerseAdapter(mContext, counts.getVerses()+2, bookIndex, counts.getId());
                holder.verseGrid.setAdapter(adapter);

                holder.verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores clicks when the selected key has no chapter part after "%".
                        if(activity.getSelectedChapterKey().split("%").length < 2) {
                            return;
                        }
                        // Position 0 does nothing.
                        if(position==0){
                            return;
                        }
                        // The last position passes adapter.getCount() - 1 to addVerseChoice for
                        // the selected chapter and then refreshes the grid.
                        if(position==adapter.getCount()-1){
                            activity.addVerseChoice(bookIndex,
                                    Integer.parseInt(activity.getSelectedChapterKey().split("%")[1]),adapter.getCount()-1);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Other positions are used directly as the verse number. Positive
                            // types report it right away, and multi mode at type 0 or below adds
                            // it through onVerseSelected.
                            if(activity.getCatalogType()>0){
                                adapter.notifyDataSetChanged();
                                activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(activity.getSelectedChapterKey().split("%")[1]),position);
                            }else{
                                if(activity.isMultiMode()){
                                    activity.onVerseSelected(position);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    adapter.notifyDataSetChanged(); //选择第几节
                                    activity.onBookChapterVerseChosen(bookIndex, Integer.parseInt(activity.getSelectedChapterKey().split("%")[1]),position);
                                }
                            }
                        }
                    }
                });

                // Each title is stripped of tags and prefixed with its index, for example
                // "5.Title", and titles are joined by newlines. The text is cleared first because
                // a recycled row may still hold another chapter's titles.
                if (counts.getTs() != null && !counts.getTs().isEmpty()) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("");
                    for(int j = 0; j < counts.getTs().size(); j++) {
                        if(j>0){
                            holder.titleView.append("\n");
                        }
                        String title = BibleTextTools.stripTags(counts.getTs().get(j).getT());
                        title = counts.getTs().get(j).getI()+"."+title;
                        holder.titleView.append(title);
                    }
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                holder.bottomShow.setVisibility(View.VISIBLE);
            }
        } else {
            // Hidden explicitly because a recycled row may have been the expanded one.
            holder.bottomShow.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.verseGrid.setVisibility(View.GONE);
        }
        return v;
    }
}
