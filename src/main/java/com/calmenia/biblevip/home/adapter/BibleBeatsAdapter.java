/*
 * Shows a list of BeatsListDto entries, each with a title, an optional comment and, when its book
 * number is above zero, a scripture link built from book, chapter and a verse spec such as "3-5"
 * or "1,4". getView takes the verse text from verseCache, using keys from verseKey and verse
 * numbers expanded by parseVerseList, so a caller fills the cache with setVerseCache before the
 * texts appear. checkedPositions decides which rows show their verse text expanded, and
 * toggleChecked and toggleCheckAll change it and redraw. Taps go to the OnLinkClick listener: a
 * header tap calls onSelect, and a verse-text tap queries BibleReadDao, renders copy text with
 * ScriptureCopyUtil and calls onCopy.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleBeatsAdapter extends BaseListAdapter<BeatsListDto> {
    public LayoutInflater inflater;
    public OnLinkClick linkClickListener;
    public boolean textBold;//字体是否粗体
    public Typeface typeface;
    public BibleV2ItemDto bibleItem;
    /**
     * Holds list positions, not ids, and at most one entry per position while only toggleChecked
     * and toggleCheckAll change it.
     */
    public List<Integer> checkedPositions = new ArrayList<>();
    /**
     * Keys are "book_chapter_verse" strings made by verseKey; setVerseCache refills this same map
     * instead of replacing it.
     */
    public Map<String, VersesDto> verseCache = new HashMap<>();
    public String tag = BibleBeatsAdapter.class.getSimpleName();

    public BibleBeatsAdapter(Context context, BibleV2ItemDto mBible, Typeface typeface) {
        this.mContext = context;
        this.bibleItem = mBible;
        inflater = LayoutInflater.from(context);
        textBold = PersonPre.isTextBold();
        this.typeface = typeface;
    }

    /**
     * The parameter is an Integer, so remove(Object) removes the value equal to the position
     * rather than the element at that index.
     */
    public void toggleChecked(Integer position) {

        if (checkedPositions.contains(position)) {
            checkedPositions.remove(position);
        } else {
            checkedPositions.add(position);
        }
        notifyDataSetChanged();
    }
    /**
     * Content is decoded with AESCBC128Util only when the edition is flagged with getNcrypted() ==
     * 1; a null bibleItem counts as plain text, and both paths then pass through changeGodText.
     */
    public final String getDisplayText(String content) {
        if (bibleItem != null && bibleItem.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content); // 普通圣经不加密
        }
    }

    /**
     * The list must hold at least one verse because get(0) is read before the size check; verses
     * are joined by newlines with none at the end, so three verses give v1 \n v2 \n v3.
     */
    public final SpannableStringBuilder buildSpannable(List<VersesDto> versDtoList) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendVerse(ssb, versDtoList.get(0));

        if (versDtoList.size() > 1) {
            for (int i = 1; i < versDtoList.size(); i++) {
                ssb.append("\n");
                appendVerse(ssb, versDtoList.get(i));
            }
        }
        return ssb;
    }

    /**
     * A null book name becomes empty, which leaves a leading space, so (null, 3, "16") gives "
     * 3:16" and ("John", 3, "16-17") gives "John 3:16-17".
     */
    public final String formatReference(String bookName, int chapter, String verseText) {
        if (bookName == null) bookName = "";
        return bookName + " " + chapter + ":" + verseText;
    }
    //生成唯一key
    public final String verseKey(int book, int chapter, int verse) {
        // For book 43, chapter 3, verse 16 this returns "43_3_16", the same format getView uses to
        // look up verseCache.
        return book + "_" + chapter + "_" + verse;
    }

    /**
     * Returns the adapter's own map, so a caller's edits change what the next redraw shows.
     */
    public Map<String, VersesDto> getVerseCache() {
        return verseCache;
    }

    /**
     * Binds one row: sizes and typefaces from preferences, link and verse text from the cache,
     * dark or light colours, expanded state from checkedPositions, and whether the title block
     * shows based on the previous row's id.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        BeatsListDto mItem = mDataList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bible_beats, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(mItem.getTitle());
        // Font size is read from preferences on every bind, so a size change shows after the next
        // notifyDataSetChanged.
        viewHolder.title.setTextSize(PersonPre.getBibleSize());
        viewHolder.comment.setText(mItem.getComment());
        viewHolder.comment.setTextSize(PersonPre.getBibleSize());
        viewHolder.link.setTextSize(PersonPre.getBibleSize());
        viewHolder.linkText.setTextSize(PersonPre.getBibleSize());
        if (typeface != null) {
            viewHolder.title.setTypeface(typeface);
            viewHolder.comment.setTypeface(typeface);
            viewHolder.link.setTypeface(typeface);
            // With a custom typeface the bold flag goes in as a style; without one the verse text
            // falls back to DEFAULT or DEFAULT_BOLD.
            viewHolder.linkText.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
        } else {
            viewHolder.linkText.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // Only rows with a book number above zero get link and verse text set here.
        if(mItem.getB() > 0) {
            List<Integer> tem = parseVerseList(mItem.getVs());
            List<VersesDto> versDtoList = new ArrayList<>();
            for(int i = 0; i < tem.size(); i++) {
                // On a cache miss an empty VersesDto fills the slot, so the list keeps one entry
                // per parsed verse number.
                if(verseCache.get(verseKey(mItem.getB(), mItem.getC(), tem.get(i))) == null){
                    VersesDto versesDto = new VersesDto();
                    versDtoList.add(versesDto);
                } else {
                    VersesDto versesDto = verseCache.get(verseKey(mItem.getB(), mItem.getC(), tem.get(i)));
                    versDtoList.add(versesDto);
                }
            }
            // parseVerseList can return an empty list, for example for a reversed range such as
            // "5-3", and buildSpannable needs one element.
            if(!versDtoList.isEmpty()) {
                // The book name comes from the first verse, while the verse part shows the raw
                // spec string, so "1,3-4" is shown as written.
                viewHolder.link.setText(formatReference(versDtoList.get(0).getBn(), mItem.getC(), mItem.getVs()));
                SpannableStringBuilder displayed = buildSpannable(versDtoList);
                viewHolder.linkText.setText(displayed);
            }
        }

        if(TextUtils.isEmpty(mItem.getComment())) {
            viewHolder.comment.setVisibility(View.GONE);
        } else {
            viewHolder.comment.setVisibility(View.VISIBLE);
        }

        viewHolder.title.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.comment.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.link.setTextColor(ContextCompat.getColor(mContext,
                !PersonPre.getDark()? R.color.main_text_light : R.color.main_text_dark));
        viewHolder.linkText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_gray_dark : R.color.text_color_not_import));

        // Verse text shows and the status icon is selected only when the row has a link and its
        // position is checked.
        if(mItem.getB()>0 && checkedPositions.contains(position)) {
            viewHolder.linkText.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setSelected(true);
        } else {
            viewHolder.statusIcon.setSelected(false);
            viewHolder.linkText.setVisibility(View.GONE);
        }
        // The title block shows on the first row, and on any row whose id is greater than the
        // previous row's, when title or comment is non-empty. For ids 7, 7, 8 the second row hides
        // it and the third may show it.
        if(position == 0) {
            if(TextUtils.isEmpty(mItem.getTitle()) && TextUtils.isEmpty(mItem.getComment())) {
                viewHolder.top.setVisibility(View.GONE);
            } else {
                viewHolder.top.setVisibility(View.VISIBLE);
            }
            // The link header shows for every row with a book number in all three branches; only
            // the title block rule differs.
            if(mItem.getB()>0)
                viewHolder.linkAll.setVisibility(View.VISIBLE);
            else
                viewHolder.linkAll.setVisibility(View.GONE);
        } else if(mDataList.get(position-1).getId() < mItem.getId()) {
            if(TextUtils.isEmpty(mItem.getTitle()) && TextUtils.isEmpty(mItem.getComment())) {
                viewHolder.top.setVisibility(View.GONE);
            } else {
                viewHolder.top.setVisibility(View.VISIBLE);
            }
            if(mItem.getB()>0)
                viewHolder.linkAll.setVisibility(View.VISIBLE);
            else
                viewHolder.linkAll.setVisibility(View.GONE);
        }else {
            viewHolder.top.setVisibility(View.GONE);
            if(mItem.getB()>0)
                viewHolder.linkAll.setVisibility(View.VISIBLE);
            else
                viewHolder.linkAll.setVisibility(View.GONE);
        }
        viewHolder.linkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener directly, so setLinkClickListener must run before the first
                // tap.
                linkClickListener.onSelect(position);
            }
        });
        viewHolder.linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof TextView){
                    // The template stays null when the saved JSON is absent or fails to parse, and
                    // null is passed on to renderByMore.
                    ScriptureCopyTemplate template = null;
                    try {
                        Gson gson = new Gson();
                        String json = PersonPre.getCopySaveTemp();
                        template = gson.fromJson(json, ScriptureCopyTemplate.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // versList holds quoted 'verse_book_chapter_n' strings for the database query;
                    // pushList holds the matching verse numbers.
                    List<String> versList = new ArrayList<>();
                    List<Integer> pushList = new ArrayList<>();
                    int b = mItem.getB();
                    int c = mItem.getC();
                    String vs = mItem.getVs();//经文
                    //解析经文
                    if(vs.contains("-")) {
                        String[] bounds = vs.split("-");
                        if (bounds.length == 2 && !vs.contains(",")) {
                            //经文范围
                            int left = Integer.parseInt(bounds[0]);
                            int right = Integer.parseInt(bounds[1]);
                            for (int i = left; i <= right; i++) {
                                versList.add("'verse_" + b + "_" + c + "_" + i + "'");
                                pushList.add(i);
                            }
                        } else {
                            //散节
                            for (int verse : parseVerseList(vs)) {
                                versList.add("'verse_" + b + "_" + c + "_" + verse + "'");
                                pushList.add(verse);
                            }
                        }
                    }else{
                        // 如果不包含 "-"，可以选择直接处理
                        if(vs.contains(",")){
                            // Each comma part is used unchanged in the key and parsed as an int,
                            // so a part with spaces or letters throws NumberFormatException here.
                            String[] var = vs.split(",");
                            for (String s : var) {
                                versList.add("'verse_" + b + "_" + c + "_" + s + "'");
                                pushList.add(Integer.parseInt(s));
                            }
                        }else{
                            versList.add("'verse_" + b + "_" + c + "_" + vs + "'");
                            pushList.add(Integer.parseInt(vs));
                        }
                    }
                    //查询成为经文
                    List<VersesDto> verseDtoList = new BibleReadDao().getAllData(PersonPre.getReadingBibleId(), versList);
                    // Both lists are sorted so the fetched verses and the verse numbers line up in
                    // ascending order for renderByMore.
                    Collections.sort(verseDtoList);
                    Collections.sort(pushList);
                    String copyStr = ScriptureCopyUtil.renderByMore(verseDtoList, pushList,
                            new BibleReadDao().getBibleAllName(PersonPre.getReadingBibleId()),
                            new BibleReadDao().getBibleName(PersonPre.getReadingBibleId()),template);
                    linkClickListener.onCopy(position, copyStr);
                }

            }
        });
        viewHolder.linkAll.setBackgroundResource(PersonPre.getDark()? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        viewHolder.linkText.setBackgroundResource(!PersonPre.getDark()? R.drawable.common_item_back_light : R.drawable.common_item_back_dark);

        return convertView;
    }
    /**
     * Size starts at twice sizeDp and shrinks by the length of vs: for sizeDp 18 the base is 36, a
     * one or two character number gives (int)(36 / 2.5) = 14, three characters give 12, and longer
     * ones keep 36. The size span uses dip units and both spans cover the whole text.
     */
    public SpannableStringBuilder buildSizedText(String versText, String vs, int sizeDp, int color) {
        String content = versText + vs;
        int originalSize = sizeDp*2;
        int scaledSize = originalSize;
        if(vs.length() == 1 || vs.length() == 2){
            scaledSize = (int)(originalSize / 2.5);
        } else if(vs.length() == 3){
            scaledSize = originalSize / 3;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new AbsoluteSizeSpan(scaledSize, true), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Appends the verse number at a reduced size followed right away by the decoded text at 18 dp,
     * both in the dark or light main text colour.
     */
    public final void appendVerse(SpannableStringBuilder builder, VersesDto vers) {
        int colorId = PersonPre.getDark() ?
                mContext.getResources().getColor(R.color.main_text_dark) :
                mContext.getResources().getColor(R.color.main_text_light);

        SpannableStringBuilder id = buildSizedText("", "" + vers.getId(), 18, colorId);
        builder.append(id);

        String contentText = getDisplayText(vers.getText());
        SpannableStringBuilder content = new SpannableStringBuilder(contentText);
        content.setSpan(new AbsoluteSizeSpan(18, true),
                0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(colorId),
                0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(content);
    }

    /**
     * True when the count of checked positions equals the row count, so an empty list with nothing
     * checked counts as all checked.
     */
    public boolean isAllChecked() {
        return checkedPositions.size() == mDataList.size();
    }

    /**
     * If not all are checked, every position from 0 to size - 1 is checked; for 3 rows with 2
     * checked this gives 0, 1, 2. Otherwise all are cleared.
     */
    public void toggleCheckAll() {
        if (!isAllChecked()) {
            checkedPositions.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                checkedPositions.add(i);
            }
        } else {
            checkedPositions.clear();
        }
        notifyDataSetChanged();
    }


    public class ViewHolder {
        @ViewInject(R.id.beats_top)
        public LinearLayout top;
        @ViewInject(R.id.beats_title)
        public TextView title;
        @ViewInject(R.id.beats_comment)
        public TextView comment;
        @ViewInject(R.id.link_all)
        public LinearLayout linkAll;
        @ViewInject(R.id.beats_link)
        public TextView link;
        @ViewInject(R.id.link_statue)
        public ImageView statusIcon;
        @ViewInject(R.id.link_text)
        public TextView linkText;


        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }
    /**
     * Copies the given entries into the adapter's own map, so later changes to the argument do not
     * reach the adapter and references from getVerseCache stay valid.
     */
    public void setVerseCache(Map<String, VersesDto> verseCache) {
        this.verseCache.clear();
        this.verseCache.putAll(verseCache);
        notifyDataSetChanged();
    }
    public void setLinkClickListener(OnLinkClick linkClickListener) {
        this.linkClickListener = linkClickListener;
    }


    /**
     * Expands a verse spec into numbers in input order without removing duplicates: "7" gives [7]
     * and "1,3-5,8" gives [1, 3, 4, 5, 8]. Any part that is not a number throws
     * NumberFormatException, and a reversed range adds nothing.
     */
    public final List<Integer> parseVerseList(String vers) {
        List<Integer> verseList = new ArrayList<>();
        if(!vers.contains(",") && !vers.contains("-")) {
            verseList.add(Integer.parseInt(vers));
        } else {
            String[] tem = vers.split(",");
            for(int i = 0; i < tem.length; i++) {
                if(tem[i].contains("-")) {
                    for(int j = Integer.parseInt(tem[i].split("-")[0]); j <= Integer.parseInt(tem[i].split("-")[1]); j++)
                        verseList.add(j);
                } else {
                    verseList.add(Integer.parseInt(tem[i]));
                }
            }
        }
        return verseList;
    }

    /**
     * onSelect gets the tapped row's position from the link header; onCopy gets the position and
     * the rendered copy text from a verse-text tap.
     */
    public interface OnLinkClick {
        void onSelect(int position);
        void onCopy(int position, String content);
    }
}
