/*
 * Renders reading-plan entries as a list: each row gets a book-and-chapter title and one TextView
 * per verse. Verse text is loaded through readDao for bibleVersion, decrypted when needed, and
 * tinted for selection, the current read position and saved highlights. Tapping a verse calls
 * selectVerse. That method toggles the "position_verse" key in both selectedVerses and
 * selectedKeys, rebinds the affected rows and reports through listener whether any selection
 * remains. The caller must assign every public field before the first bind, because fillData and
 * selectVerse read them directly.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.DensityUtil;

public class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {

    /**
     * Version name that selects the chapter text in readDao and also forms the first part of each
     * highlight key.
     */
    public String bibleVersion;
    /**
     * Compared against item.getReadPosition() + "_" + verse; the verse that matches is painted in
     * the select color.
     */
    public String readPositionKey;
    /**
     * Its language decides whether the custom typeface is applied to verse text.
     */
    public BibleSumDto bibleSum;
    /**
     * Maps "adapterPosition_verseNumber" keys to the processed verse text; selectVerse keeps it
     * holding the same keys as selectedKeys.
     */
    public Map<String, String> selectedVerses;
    public Set<String> selectedKeys;

    /**
     * When true, processVerseText decrypts each verse with AESCBC128Util before any other
     * processing.
     */
    public boolean encrypted;
    public Typeface typeface;
    public boolean bold;
    /**
     * Indexed by bookId - 1, so book id 1 reads index 0.
     */
    public List<String> bookNames;
    /**
     * Called on every tap in selectVerse without a null check, so it must be set before a verse
     * can be clicked.
     */
    public PlanClickListener listener;
    /**
     * Source of the fixed resource colors used in dark mode.
     */
    public BaseBibleActivity activity;
    public BibleReadDao readDao;
    public HighLightDao highlightDao;

    /**
     * Fields are public and assigned by the caller after construction, not through this
     * constructor.
     */
    protected PlanReadAdapter() {
        super(null);
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int position) {
        super.setItemChildListener(helper, position);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, final int position, final PlanReadDto item) {
        // The title and the verse container share these params: the side margins are the user's
        // side spacing plus 10 dp, with 5 dp on top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        lp.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        lp.topMargin = DensityUtil.dip2px(5);

        TextView titleView = helper.getTextView(R.id.read_title);
        View bottomShow = helper.getView(R.id.bottom_show);
        LinearLayout read_main_container = (LinearLayout) helper.getView(R.id.read_main_container);
        titleView.setLayoutParams(lp);
        read_main_container.setLayoutParams(lp);

        // The easy-reading preference picks which stored size applies; the title is drawn 2 units
        // larger than the verses.
        int textSize = 0;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }
        // The list is indexed from zero, so index i holds verse i + 1.
        List<String> chapterVerses = readDao.getChapterContents(bibleVersion, item.getBookId(), item.getChapterId());

        // The bottom section is visible only under the last item of the list.
        if (position == mData.size() - 1) {
            bottomShow.setVisibility(View.VISIBLE);
        } else {
            bottomShow.setVisibility(View.GONE);
        }
        titleView.setTextSize(textSize + 2);
        titleView.setTextColor(getTextColor());
        titleView.setText(String.format("%s %s", bookNames.get(item.getBookId() - 1), String.valueOf(item.getChapterId())));
        // A single params object is shared by every verse view in this bind; its top margin comes
        // from the verse-spacing preference.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        // Recycled holders still contain the previous item's verse views; without clearing, verses
        // from several items would pile up.
        read_main_container.removeAllViews();
        // Items that list specific verse ids show only those verses. Otherwise, the else branch
        // shows the whole chapter.
        if (item.getVerseIds() != null && !item.getVerseIds().isEmpty()) {
            for (int i = 0; i < item.getVerseIds().size(); i++) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(getTextColor());
                textView.setLayoutParams(param);
                textView.setTextSize(textSize);
                // The custom typeface applies only when one is set and the Bible's language passes
                // JudgeUtils.isInLanguage; otherwise the default face is used, bold or normal.
                if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                    textView.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);

                final int verseNum = item.getVerseIds().get(i);
                // The number is plain visible text, and a padding string is appended after it in
                // transparent color. For verse 7 the view starts as "7" plus an invisible "6 ".
                if (PersonPre.getIsVerseNumShow()) {
                    textView.setText(String.valueOf(verseNum));
                    String header = getVerseNumberPrefix(String.valueOf(verseNum).length(), verseNum);
                    SpannableString headerSpan = new SpannableString(header);
                    headerSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.transparent)), 0, headerSpan.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(headerSpan);
                }
                // Ids are 1-based, so id 3 reads index 2; an id larger than the chapter's verse
                // count yields empty text instead of indexing past the list.
                final String verseText = chapterVerses.size() < item.getVerseIds().get(i) ? "" : processVerseText(chapterVerses.get(item.getVerseIds().get(i) - 1));
                SpannableString spannable = new SpannableString(verseText);
                // This branch tests the map and the whole-chapter branch tests the set. Because
                // selectVerse updates both with the same keys, the two tests agree.
                if (selectedVerses.containsKey(position + "_" + verseNum) ||
                        (item.getReadPosition() + "_" + verseNum).equals(readPositionKey)) {
                    spannable.setSpan(new ForegroundColorSpan(getSelectColor()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 判断是否有高亮数据
                if (highlightDao.hasData(buildHighlightKey(verseNum, item.getChapterId(), item.getBookId(), bibleVersion))) {
                    // The span offsets are measured before the verse is appended. They start at
                    // the current text length, which covers the number and its padding, and end at
                    // that length plus the verse length, so they cover only the verse within the
                    // whole TextView.
                    spannable.setSpan(new HighlightSpan(textView, textView.getText().toString().length(), textView.getText().toString().length() + spannable.length(), 0,
                            getHighlightColor(), true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The listener captures this row's position, verse number and processed text, so a
                // tap works on exactly what is shown.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVerse(position, verseNum, verseText);
                    }
                });
                // The verse is appended after the number prefix, which keeps the offsets computed
                // above correct.
                textView.append(spannable);
                read_main_container.addView(textView);
            }
        } else {
            // Every verse of the chapter is shown, numbered i + 1.
            for (int i = 0; i < chapterVerses.size(); i++) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(getTextColor());
                textView.setLayoutParams(param);
                textView.setTextSize(textSize);
                if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                    textView.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
                final int verseNum = i + 1;
                if (PersonPre.getIsVerseNumShow()) {
                    textView.setText(String.valueOf(verseNum));
                    String header = getVerseNumberPrefix(String.valueOf(verseNum).length(), verseNum);
                    SpannableString headerSpan = new SpannableString(header);
                    headerSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.transparent)), 0, headerSpan.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(headerSpan);
                }
                // Indexing stays within the list because the loop runs only over chapterVerses.
                final String verseText = processVerseText(chapterVerses.get(i));
                SpannableString spannable = new SpannableString(verseText);
                if (selectedKeys.contains(position + "_" + verseNum) ||
                        (item.getReadPosition() + "_" + verseNum).equals(readPositionKey)) {
                    spannable.setSpan(new ForegroundColorSpan(getSelectColor()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 判断是否有高亮数据
                if (highlightDao.hasData(buildHighlightKey(verseNum, item.getChapterId(), item.getBookId(), bibleVersion))) {
                    spannable.setSpan(new HighlightSpan(textView, textView.getText().toString().length(), textView.getText().toString().length() + spannable.length(), 0,
                            getHighlightColor(), true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVerse(position, verseNum, verseText);
                    }
                });
                textView.append(spannable);
                read_main_container.addView(textView);
            }
        }
    }

    /**
     * Both paths end in TextChangeUtils.changeGodText; the encrypted path decodes the text first.
     */
    public final String processVerseText(String verseText) {
        if (encrypted) {
            String decode = AESCBC128Util.decode(verseText);
            return TextChangeUtils.changeGodText(decode);
        } else {
            return TextChangeUtils.changeGodText(verseText);
        }
    }

    /**
     * In dark mode a fixed resource color is used; otherwise the user's stored color applies.
     * getSelectColor and getTextColor follow the same rule.
     */
    public final int getHighlightColor() {
        if (PersonPre.getDark()) {
            return activity.getResources().getColor(R.color.color_draw_dark);
        } else {
            return PersonPre.getBibleDrawColor();
        }
    }

    /**
     * The parameters are given as verse, chapter, book, version, but the key is built in the
     * reverse order, for example ("v1", book 43, chapter 3, verse 16) gives "v1&43&3&16".
     */
    public final String buildHighlightKey(int verseNum, int chapterId, int bookId, String versionSaveName) {
        return versionSaveName + "&" + bookId + "&" + chapterId + "&" + verseNum;
    }

    public final int getSelectColor() {
        if (PersonPre.getDark()) {
            return activity.getResources().getColor(R.color.select_white);
        } else {
            return PersonPre.getBibleSelectColor();
        }
    }

    public final int getTextColor() {
        if (PersonPre.getDark()) {
            return activity.getResources().getColor(R.color.low_white);
        } else {
            return PersonPre.getBibleTextColor();
        }
    }

    // Invisible padding after the verse number so that verse texts line up
    public final String getVerseNumberPrefix(int length, int verseNum) {
        // The result depends on the digit count and on whether the verse is above 98. For example,
        // 7 gives "6 ", 42 gives " ", 99 gives "6 " and 100 gives " ".
        if (verseNum > 98) {
            switch (length) {
                case 2:
                    return "6 ";
                case 1:
                    return "66 ";
                default:
                    return " ";
            }
        } else {
            switch (length) {
                case 1:
                    return "6 ";
                default:
                    return " ";
            }
        }
    }

    /**
     * Receives View.VISIBLE while at least one verse is selected and View.GONE once none are.
     */
    public interface PlanClickListener {
        void onSelectionChanged(int show);
    }

    // Toggles a verse selection; keys are "position_verse" and only one item may hold selections
    public final void selectVerse(int position, Integer verseNum, String verseText) {
        // With no current selection, the tapped verse becomes the first key, and only its row is
        // rebound.
        if (selectedVerses.isEmpty()) {
            selectedVerses.put(position + "_" + verseNum, verseText);
            selectedKeys.add(position + "_" + verseNum);
            notifyItemChanged(position);
        } else {
            // All stored keys share one position, so reading any single key is enough to learn it.
            String key = "";
            for (String k : selectedVerses.keySet()) {
                key = k;
                break;
            }
            // The parsed value is the adapter position of the row that holds the current
            // selections.
            int oldChapterId = Integer.parseInt(key.split("_")[0]);
            // A tap in another row clears everything and rebinds the old row before storing the
            // new key. For example, with "2_5" selected, tapping verse 1 of row 4 clears, rebinds
            // row 2, stores "4_1" and rebinds row 4.
            if (oldChapterId != position) {
                selectedVerses.clear();
                selectedKeys.clear();
                notifyItemChanged(oldChapterId);
                selectedVerses.put(position + "_" + verseNum, verseText);
                selectedKeys.add(position + "_" + verseNum);
                notifyItemChanged(position);
            } else {
                // A tap in the same row toggles that verse, and the row is rebound either way.
                if (selectedVerses.containsKey(position + "_" + verseNum)) {
                    selectedVerses.remove(position + "_" + verseNum);
                    selectedKeys.remove(position + "_" + verseNum);
                } else {
                    selectedVerses.put(position + "_" + verseNum, verseText);
                    selectedKeys.add(position + "_" + verseNum);
                }
                notifyItemChanged(position);
            }
        }
        // The listener is notified after every tap, whichever branch ran.
        if (!selectedVerses.isEmpty()) {
            listener.onSelectionChanged(View.VISIBLE);
        } else {
            listener.onSelectionChanged(View.GONE);
        }
    }
}
