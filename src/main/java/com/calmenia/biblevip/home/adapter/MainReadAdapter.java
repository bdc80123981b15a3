/*
 * Shows a book of scripture as a RecyclerView list whose items are chapter indexes, building each
 * chapter's text out of TextViews created at bind time. The constructor caches the bible summary
 * and the reading preferences into fields. onBindItemViewHolder reads the verses and read entities
 * for a position from BibleReadDao and picks an intro/video layout or a chapter layout. It then
 * fills the row container with one of three renderers: renderVerseContent, renderIntroContent or
 * renderVerseList. Selection state is kept for one item at a time as "bibleId&book&chapter&verse"
 * keys, while marks and the pressed verse use "bid%chapter%verse" keys. Taps are passed on to
 * HomeChooseListener, BibleClickListener and VideoDataListener.
 */
package com.calmenia.biblevip.home.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.viewholder.VerViewHolder;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 首页阅读适配器
 */
public class MainReadAdapter extends BaseAdapter<Integer> {
    /**
     * Source of the summary, the verses and the read entities for every bind; it is created once
     * in the constructor and reused.
     */
    public BibleReadDao bibleReadDao;
    public HighLightDao highLightDao;
    /**
     * Video player size used when layoutType is 2: a fixed 440x220 dp box centred horizontally,
     * built in initLayoutParams.
     */
    public LinearLayout.LayoutParams smallLayoutParams;
    /**
     * Video player size for every other layoutType: full width, with a height taken from the
     * screen width in initLayoutParams.
     */
    public LinearLayout.LayoutParams largeLayoutParams;
    /**
     * Chooses between smallLayoutParams (value 2) and largeLayoutParams (any other value) for the
     * intro video.
     */
    public int layoutType;

    /**
     * The flags and sizes below are snapshots of PersonPre taken by loadPreferences; they only
     * change after refreshSettings or the constructor runs it again.
     */
    public boolean dark; // 是否为黑夜模式
    public boolean introVisible; // 导言是否显示
    public boolean chapterImgShow; // 章节图片是否显示
    public boolean introVideoShow; // 介绍视频是否显示
    /**
     * When true, onBindItemViewHolder renders with renderVerseContent; otherwise it chooses
     * between renderIntroContent and renderVerseList.
     */
    public boolean readMode;
    public boolean verseNumShow; // 段落索引是否显示
    public boolean showVerseTitle; // 显示标题
    public boolean textBold; // 经文文本是否进行加粗处理

    /**
     * The three colours are resolved through getTextColor, getSelectColor and getDrawColor, so
     * they already reflect the dark setting read just before them.
     */
    public int textColor; // 文字颜色
    public int selectColor; // 选中颜色
    public int drawColor;
    public int verseSpaceExtra; // 经文间距
    public int lineSpaceSave; // 行间距
    public int verseIdSize; // 小节号字体大小
    public int bibleSize; // 经文字体大小
    public int leftRightSpace; // 用于控制布局间距的

    /**
     * Shared by every bound holder for the chapter text and the row container; loadPreferences
     * rewrites its margins, so a settings refresh reaches all rows on the next bind.
     */
    public FrameLayout.LayoutParams verseParams;
    /**
     * Bible whose verses this adapter renders, copied from PersonPre by loadBibleSummary;
     * onBibleChanged compares it with the current reading bible to decide whether to reload.
     */
    public String bibleId;
    public int chapterNum;
    /**
     * True when the summary's encrypt value is 1.
     */
    public boolean encrypted;
    /**
     * Passed to JudgeUtils.isInLanguage in renderVerseList to decide whether the bible's own
     * typeface is applied to rows, headings and comments.
     */
    public String language;
    public VideoDataListener videoDataListener;
    /**
     * Font file for the current bible, or null; wherever it is null the views fall back to the
     * default or default-bold typeface.
     */
    public Typeface typeface;
    public BibleUiTools.BibleClickListener bibleClickListener;

    /**
     * Keys built by buildVerseKey, all belonging to the item at selectedPosition; the same list
     * object is handed to each BibleUiTools through setMarkedKeys, so edits here are seen by the
     * next render.
     */
    public List<String> selectedVerses = new ArrayList<>();
    /**
     * Keys in the form bid%chapter%verse; while this list is non-empty it decides the highlight in
     * renderVerseList and pressedKey is ignored.
     */
    public List<String> markedVerses = new ArrayList<>();
    /**
     * Single bid%chapter%verse key of a long-pressed verse; the empty string means none.
     */
    public String pressedKey = "";
    /**
     * Never added to a layout; its paint measures the "66" or "666" padding so wrapped verse lines
     * can be indented by the width of a verse number.
     */
    public TextView measureView;
    /**
     * Adapter position that owns selectedVerses; -1 means no item has a selection.
     */
    public int selectedPosition = -1;
    /**
     * Entries in the form "bid-cid"; a chapter listed here does not show its chapter image.
     */
    public List<String> shownChapterKeys = new ArrayList<>();
    /**
     * Together with chapterNames, replaced wholesale by setChapterData.
     */
    public List<VideoInfoDto> videoInfos = new ArrayList<>();
    public List<String> chapterNames = new ArrayList<>();

    /**
     * Receives verse taps, long presses and chapter image taps; it is called without a null check,
     * so it must be set before the user can touch a row.
     */
    public HomeChooseListener homeChooseListener;

    /**
     * Order matters: verseParams and measureView must exist before loadPreferences writes margins
     * and text size into them, and loadBibleSummary must set bibleId before loadPreferences loads
     * the typeface for it.
     */
    public MainReadAdapter(MainReadActivity activity) {
        this.activity = activity;
        context = activity;
        inflater = LayoutInflater.from(activity);
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        verseParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        measureView = new TextView(context);
        // Sets bibleId, language, encrypted and chapterNum from the summary of the current reading
        // bible.
        loadBibleSummary();
        loadPreferences();
        // Needs activity to be assigned already, because the large player height depends on
        // activity.isVoiceLoading().
        initLayoutParams();
    }

    public void setHomeChooseListener(HomeChooseListener homeChooseListener) {
        this.homeChooseListener = homeChooseListener;
    }

    /**
     * The hosting activity, also used as the Context for every view built during binding.
     */
    public MainReadActivity activity;
    public LayoutInflater inflater;

    /***
     * 视频播放回调
     */
    public interface VideoDataListener {
        /**
         * Called from the player callback with the adapter position of the intro item and the
         * model it is playing.
         */
        void onVideoPlaying(int position, SuperPlayerModel model);

        /**
         * Receives the model's url when the player's share action fires.
         */
        void onShareVideo(String url);

        /**
         * onPrepareVideo and then onPlayerReady are called during binding, before playWithModel
         * starts the video.
         */
        void onPrepareVideo();

        void onPlayerReady(SuperPlayerView playerView);

        void onStartFullScreenPlay();

        void onStopFullScreenPlay();
    }

    /**
     * 设置数据
     * @param shownChapterKeys
     * @param chapterNames
     * @param videoInfos
     */
    public void setChapterData(List<String> shownChapterKeys, List<String> chapterNames, List<VideoInfoDto> videoInfos) {
        // The caller's lists are copied element by element, so later changes to them do not reach
        // the adapter until this method runs again.
        this.shownChapterKeys.clear();
        this.videoInfos.clear();
        this.chapterNames.clear();
        this.shownChapterKeys.addAll(shownChapterKeys);
        this.videoInfos.addAll(videoInfos);
        this.chapterNames.addAll(chapterNames);
        // 然后通知所有item改变
        notifyDataSetChanged();
    }

    /**
     * The check runs against the old bibleId; loadBibleSummary below then switches bibleId to the
     * new reading bible.
     */
    public void onBibleChanged() {
        if(bibleId.equals(PersonPre.getReadingBibleId())){
            return;
        }
        // The selected keys carry the previous bibleId, so they can no longer match any row and
        // are dropped.
        selectedPosition = -1;
        selectedVerses.clear();
        loadBibleSummary();
        // The typeface is reloaded for the new bibleId; measureView is kept in step so the
        // verse-number indent is measured in the same font.
        typeface = BibleTTfTools.loadTypeface(bibleId);
        if(typeface != null){
            measureView.setTypeface(typeface);
        }else{
            typeface = null;
            measureView.setTypeface(Typeface.DEFAULT);
        }
        // Rebuilds the item list as 0..chapterNum-1 for the new bible, so the item count can
        // change.
        selectAllChapters();
    }

    /***
     * 获取已经选中的经节号
     * @return
     */
    public ArrayList<Integer> getSelectedVerseNums(){
        // Takes field 3 of each key, the verse id. For example "X&1&3&16" yields 16. The list is
        // sorted because selectedVerses keeps tap order.
        ArrayList<Integer> verseNums = new ArrayList<>();
        for(int i = 0;i<selectedVerses.size();i++){
            verseNums.add(Integer.parseInt(selectedVerses.get(i).split("&")[3]) );
        }
        Collections.sort(verseNums);
        return verseNums;
    }

    /**
     * 设置视频播放listener
     * @param videoDataListener
     */
    public void setVideoDataListener(VideoDataListener videoDataListener) {
        this.videoDataListener = videoDataListener;
    }

    public void setBibleClickListener(BibleUiTools.BibleClickListener bibleClickListener) {
        this.bibleClickListener = bibleClickListener;
    }

    /**
     * 获得差number位数的字符串
     *
     * @param bLength    bLength
     * @param verseCount 当前总数
     * @return String 补位用的字符串 eg：66
     */
    public final String makeNumberPrefix(int bLength, int verseCount) {
        // Builds the padding that makes a verse number and its padding two or three characters
        // wide; the padding is later painted transparent so verse text lines up. With 150 verses,
        // bLength 1 gives "66", 2 gives "6" and 3 gives "". With 30 verses, bLength 1 gives "6"
        // and 2 gives "".
        StringBuilder builder = new StringBuilder();
        int length;
        if (verseCount > 99) { // 当总数量大于99为这个经文编号是3位数 默认为3
            // 创建位数不够三位的数据
            length = 3 - bLength;
        } else { // 否则默认是2位数，只有1位的编号需要创建6
            length = bLength == 1 ? 1 : 0;
        }
        // Any length other than 1 or 2, such as 0 or a negative value from a four-digit id, adds
        // no padding.
        switch (length) {
            case 1:
                builder.append("6");
                break;
            case 2:
                builder.append("66");
                break;
            default:
        }
        return builder.toString();
    }

    /**
     * Appends without checking for duplicates and without refreshing; the caller must notify the
     * adapter.
     */
    public void addMarkedKey(String key) {
        markedVerses.add(key);
    }

    /**
     * Replaces all marks with keys for one chapter; bid 1, page 3 and nums [4,5] give "1%3%4" and
     * "1%3%5", the same form renderVerseList looks up.
     */
    public void addMarkedVerses(int bid, int page, ArrayList<Integer> numArray) {
        markedVerses.clear();
        for (int i = 0; i < numArray.size(); i++) {
            markedVerses.add(bid + "%" + page + "%" + numArray.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when a pressed key or a mark is present, so calling it with nothing to clear
     * costs no rebind.
     */
    public void clearMarks() {
        if (!TextUtils.isEmpty(pressedKey) || !markedVerses.isEmpty()) {
            markedVerses.clear();
            pressedKey = "";
            notifyDataSetChanged();
        }
    }

    /**
     * Turns the text gathered so far into one TextView row in textLine, then empties the builder
     * so the caller can gather the next row in it; empty text adds nothing.
     */
    public void addTextRow(final SpannableStringBuilder text, LinearLayout.LayoutParams layoutParams, LinearLayout textLine, final BibleUiTools tools) {
        if (!TextUtils.isEmpty(text)) {
            final TextView textView = new TextView(context);
            if (typeface != null) {
                textView.setTypeface(typeface);
            } else {
                textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            textView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(getTextColor());
            // Turns ▶…◀ markers into italic spans and removes them before the text reaches the
            // view.
            applyBoldMarkers(text);
            textView.setText(text);
            // With press-to-search on, a long press flags the tools as long-pressing and fires the
            // first clickable span inside the current selection range; the press is consumed in
            // every case.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {
                        tools.setLongPressing(true);
                        ClickableSpan[] spans = (textView.getText() instanceof Spannable ? (Spannable) textView.getText() : null).getSpans(textView.getSelectionStart(), textView.getSelectionEnd(), ClickableSpan.class);
                        if (spans != null && spans.length > 0) {
                            spans[0].onClick(textView);
                        }
                    }
                    return true;
                }
            });
            // Needed for the ClickableSpans built by BibleUiTools to react to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textLine.addView(textView);
            text.clear();
        }
    }

    /**
     * Lists every start index of target, overlapping ones included, because the next search starts
     * one character after the last hit: "aaa" with "aa" gives [0,1].
     */
    public final List<Integer> indexesOf(String content, String target) {
        List<Integer> indexes = new ArrayList<>();
        int start = content.indexOf(target);
        while (start >= 0) {
            indexes.add(start);
            start = content.indexOf(target, start + 1);
        }
        return indexes;
    }

    /**
     * Finds the ▶ and ◀ markers, applies an ITALIC StyleSpan between each matching pair, and
     * deletes the markers. In renderVerseContent the markers come from "<i>" and "</i>".
     */
    public final void applyBoldMarkers(SpannableStringBuilder text) {
        String string = text.toString();
        if (!string.contains("▶") && !string.contains("◀")) {
            return;
        }
        List<Integer> open = indexesOf(string, "▶");
        List<Integer> close = indexesOf(string, "◀");
        // Surplus closing markers are removed from the pairing, keeping the earliest ones: open
        // [2] and close [5,9] pair 2 with 5. The marker at 9 stays in the text for the cleanup
        // below.
        while (close.size() > open.size()) {
            close.remove(close.size() - 1);
        }
        for (int i = 0; i < open.size(); i++) {
            int start = open.get(i);
            // An opening marker without a partner makes the italic run to the end of the text.
            int end = close.size() > i ? close.get(i) : string.length();
            // Each earlier pair has already lost its two marker characters, so the raw offsets
            // move left by 2 per pair. For "a▶bc◀d▶e◀", open is [1,6] and close is [4,8]. Pair 0
            // uses 1 and 4, giving "abcd▶e◀". Pair 1 uses 6-2=4 and 8-2=6, giving "abcde" with "b
            // c" and "e" italic. An unclosed pair loses only its opening marker.
            int shift = i + Math.min(i, close.size());
            int startPoint = start - shift;
            int endPoint = end - shift;
            StyleSpan span = new StyleSpan(android.graphics.Typeface.ITALIC);
            // The span starts just after the opening marker and ends at the closing one. Removing
            // the closing character and then the opening one leaves it covering exactly the
            // enclosed text.
            text.setSpan(span, startPoint + 1, endPoint, 33);
            if (close.size() > i) {
                // The closing marker is removed first so that startPoint still points at the
                // opening marker.
                text.delete(endPoint, endPoint + 1);
            }
            text.delete(startPoint, startPoint + 1);
        }
        // Deletes any markers left after pairing, from last to first so each remaining index still
        // refers to the same character.
        if (text.toString().contains("▶")) {
            List<Integer> list = indexesOf(text.toString(), "▶");
            for (int j = list.size() - 1; j >= 0; j--) {
                int index = list.get(j);
                text.delete(index, index + 1);
            }
        }
        if (text.toString().contains("◀")) {
            List<Integer> list = indexesOf(text.toString(), "◀");
            for (int k = list.size() - 1; k >= 0; k--) {
                int index = list.get(k);
                text.delete(index, index + 1);
            }
        }
    }

    /**
     * Re-reads every cached preference and rebinds all items so colours, sizes and visibility
     * flags take effect.
     */
    public void refreshSettings() {
        loadPreferences();
        notifyDataSetChanged();
    }

    /**
     * Setting a pressed verse drops all marks, because renderVerseList consults pressedKey only
     * while markedVerses is empty.
     */
    public void setPressedKey(String pressedKey) {
        markedVerses.clear();
        this.pressedKey = pressedKey;
        notifyDataSetChanged();
    }

    /**
     * Only one item may hold a selection: tapping a verse in another item clears the old keys and
     * redraws the old item before the new one becomes selectedPosition.
     */
    public boolean toggleVerseSelection(int position, int bookId, int chapterId, int verseId) {
        if (selectedPosition != position) {
            if (selectedPosition != -1) {
                selectedVerses.clear();
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
        }
        // Toggles the verse: for position 3, verse 5 is added on the first tap (returns true) and
        // removed on the second (returns false when nothing else is selected).
        String key = buildVerseKey(verseId, chapterId, bookId, bibleId);
        if (selectedVerses.contains(key)) {
            selectedVerses.remove(buildVerseKey(verseId, chapterId, bookId, bibleId));
        } else {
            selectedVerses.add(buildVerseKey(verseId, chapterId, bookId, bibleId));
        }
        notifyItemChanged(selectedPosition);
        return !selectedVerses.isEmpty();
    }

    /**
     * Resets both the owning position and the keys, then rebinds everything so no highlight
     * remains.
     */
    public void clearSelection() {
        selectedPosition = -1;
        selectedVerses.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes by the caller change the selection.
     */
    public List<String> getSelectedVerses() {
        return selectedVerses;
    }

    public String getPressedKey() {
        return pressedKey;
    }

    public List<String> getMarkedVerses() {
        return markedVerses;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Reads field 1 of the first selected key; selectedVerses must not be empty.
     */
    public int getSelectedBookId() {
        return Integer.parseInt(selectedVerses.get(0).split("&")[1]);
    }

    /**
     * Reads field 2, the chapter id, of the first selected key, with the same non-empty
     * precondition.
     */
    public int getSelectedChapterId() {
        return Integer.parseInt(selectedVerses.get(0).split("&")[2]);
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public String getBibleId() {
        return bibleId;
    }

    /**
     * In dark mode a fixed colour resource is used; otherwise the user's chosen text colour.
     * getSelectColor and getDrawColor below follow the same rule.
     */
    public int getTextColor() {
        return dark ? context.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    public final int getSelectColor() {
        return dark ? context.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    public final int getDrawColor() {
        return dark ? context.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * The parameters run verse-first but the key runs bible-first: buildVerseKey(16, 3, 43, "X")
     * gives "X&43&3&16". Field 3 is what getSelectedVerseNums and renderVerseList read back.
     */
    public final String buildVerseKey(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Same layout as buildVerseKey but from strings, so both produce equal keys for equal ids.
     */
    public final String buildReadingKey(String verseId, String chapterId, String bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }


    /**
     * dark must be read first, because getTextColor, getSelectColor and getDrawColor branch on it.
     */
    public final void loadPreferences() {
        dark = PersonPre.getDark();
        introVisible = PersonPre.getIntroVisible();
        chapterImgShow = PersonPre.getChapterImgShow();
        introVideoShow = PersonPre.getIntroVideoShow();
        readMode = PersonPre.getReadMode();
        verseNumShow = PersonPre.getIsVerseNumShow();
        showVerseTitle = PersonPre.getShowVerseTitle();
        textBold = PersonPre.isTextBold();
        textColor = getTextColor();
        selectColor = getSelectColor();
        drawColor = getDrawColor();
        verseSpaceExtra = PersonPre.getVerseSpaceExtra();
        lineSpaceSave = PersonPre.getLineSpaceSave();
        verseIdSize = PersonPre.getVerseIdSize();
        bibleSize = PersonPre.getBibleSize();
        leftRightSpace = PersonPre.getLeftRightSpace();

        // Side margins are 10 dp plus the user's extra spacing: leftRightSpace 6 gives 16 dp each
        // side, converted to pixels.
        verseParams.leftMargin = DensityUtil.dip2px(10+leftRightSpace);
        verseParams.rightMargin  = DensityUtil.dip2px(10+leftRightSpace);
        verseParams.topMargin = DensityUtil.dip2px(5);

        // Uses bibleId, so loadBibleSummary must already have run; measureView takes the
        // verse-number size so the indent measured from it matches the numbers.
        typeface = BibleTTfTools.loadTypeface(bibleId);
        measureView.setTextSize(verseIdSize);
        if (typeface != null) {
           measureView.setTypeface(typeface);
        }else
            measureView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 设置布局
     */
    public void initLayoutParams(){
        // The large height scales with screen width: when voice is loading it is 51% of the width
        // in dp, so 400 dp becomes dip2px(204); otherwise it is 55% of the screen width in pixels.
        smallLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(440), DensityUtil.dip2px(220));
        if (activity.isVoiceLoading()) {
            largeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity.getResources().getConfiguration().screenWidthDp * 0.51f));
        } else {
            largeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenWidth() * 0.55f));
        }
        smallLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        smallLayoutParams.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
        largeLayoutParams.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Each item inflates the same layout; all verse rows inside it are created later during
        // binding.
        return new VerViewHolder(inflater.inflate(R.layout.item_main_read,parent,false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Binding runs in stages: spacer visibility, data lookup, chapter title, a BibleUiTools
        // with click routing, then either the intro branch (cid 0) or the chapter branch, each
        // ending in one of the renderers.
        final VerViewHolder verHolder = (VerViewHolder) holder;
        //设置内容的左右边距
        verHolder.bibleChapterText.setLayoutParams(verseParams);
        verHolder.textVerLine.setLayoutParams(verseParams);
        // A long press on the whole chapter text view is swallowed so it starts no default text
        // action.
        verHolder.bibleChapterText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The first item always shows the top spacer. When intros are visible every later item
        // hides it; when they are hidden, position 1 shows it too.
        if (position == 0) {
            verHolder.topEmpty2.setVisibility(View.VISIBLE);
        }else if(PersonPre.getIntroVisible() ||  introVisible){
            verHolder.topEmpty2.setVisibility(View.GONE);
        } else if (position == 1) {
            verHolder.topEmpty2.setVisibility(View.VISIBLE);
        } else {
            verHolder.topEmpty2.setVisibility(View.GONE);
        }
        // Read entities use the reading bible id while verses use the cached bibleId;
        // renderVerseList indexes both lists with the same i, so they must line up verse for
        // verse.
        List<BibleReadEntity> readEntities = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(),position);
        List<VersesDto> verses = new ArrayList<>(bibleReadDao.getVerse(bibleId,position));

        // With no verses nothing below runs, and the holder keeps whatever it showed from an
        // earlier bind.
        if(verses.isEmpty()) return;

        //显示大标题
        verHolder.topTitle.setText(getChapterTitle(verses.get(0).getBn(),verses.get(0).getCid()));
        verHolder.topTitle.setTextColor(textColor);
        // The chapter title is drawn 2 sp larger than the body text.
        verHolder.topTitle.setTextSize(bibleSize + 2);
        if (typeface != null) {
            verHolder.topTitle.setTypeface(typeface);
        } else {
            verHolder.topTitle.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        // A new BibleUiTools is built for each bind and given the live selectedVerses list as its
        // marked keys.
        final BibleUiTools tools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        tools.setMarkedKeys(selectedVerses);
        // The entity ids are strings and are parsed to int before they are passed on; the adapter
        // position goes along so the listener knows which chapter was touched.
        tools.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity readEntity, String verseId) {
                int bid = Integer.parseInt(readEntity.getBid());
                int cid = Integer.parseInt(readEntity.getCid());
                int vid = Integer.parseInt(readEntity.getVid());
                homeChooseListener.onChoose(bibleId,bid,cid,vid,position);
            }

            @Override
            public void onVerseLongClick(BibleReadEntity readEntity, String verseId) {
                // Long presses are forwarded only while the press-to-search preference is on.
                if (PersonPre.getPressToSearch()) {
                    //开启长按功能
                    int bid = Integer.parseInt(readEntity.getBid());
                    int cid = Integer.parseInt(readEntity.getCid());
                    int vid = Integer.parseInt(readEntity.getVid());
                    homeChooseListener.onPress(bibleId,bid,cid,vid,position);
                }
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                bibleClickListener.onUnderlineClick(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                bibleClickListener.onLinkClick(linkEntity);
            }
        });
        // A chapter id of 0 marks the intro item; every other value takes the chapter branch
        // below.
        int cid = verses.get(0).getCid();
        if(cid == 0){
            //开启导言功能
            if (introVisible) {
                verHolder.topEmpty.setVisibility(View.VISIBLE);
                verHolder.topTitle.setVisibility(View.VISIBLE);
                verHolder.chapterImgContainer.setVisibility(View.GONE);
                //显示视频
                if (introVideoShow) {
                    verHolder.bookVideo.setVisibility(View.VISIBLE);
                    // Layout type 2 uses the fixed small player; any other value uses the
                    // full-width one.
                    if (layoutType == 2) {
                        verHolder.bookVideo.setLayoutParams(smallLayoutParams);
                    } else {
                        verHolder.bookVideo.setLayoutParams(largeLayoutParams);
                    }
                    // The video URL comes from the book id, and the title is the book name
                    // followed by the localized intro label.
                    final String url = NumSetUtils.getVideoUrl((verses.get(0).getBid()));
                    String videoTitle = verses.get(0).getBn() + " " + context.getString(R.string.video_intro);
                    final SuperPlayerModel model = new SuperPlayerModel();
                    model.title = videoTitle;
                    model.url = url;
                    // The placeholder logo follows the live dark preference rather than the cached
                    // dark flag.
                    model.placeholderImage = PersonPre.getDark() ? R.drawable.wd_bible_logo_dark : R.drawable.wd_bible_logo_light;
                    verHolder.bookVideo.showSeepView(true);
                    verHolder.bookVideo.showTopView(false);
                    verHolder.bookVideo.upMoreViewText(activity.getString(R.string.more_video));
                    // The listener is told to prepare and is given the player view before
                    // playWithModel starts it.
                    videoDataListener.onPrepareVideo();
                    videoDataListener.onPlayerReady(verHolder.bookVideo);
                    model.playAction = 1;
                    verHolder.bookVideo.playWithModel(model);
                    verHolder.bookVideo.showOrHideBackBtn(false);
                    // Only full-screen start and stop, playing and share-to-TV are forwarded to
                    // VideoDataListener; the other player events do nothing here.
                    verHolder.bookVideo.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
                        @Override
                        public void onStartFullScreenPlay() {
                            videoDataListener.onStartFullScreenPlay();
                        }

                        @Override
                        public void onStopFullScreenPlay() {
                            videoDataListener.onStopFullScreenPlay();
                        }

                        @Override
                        public void onMoreVideo() {

                        }

                        @Override
                        public void onClickFloatCloseBtn() {

                        }

                        @Override
                        public void onClickSmallReturnBtn() {

                        }

                        @Override
                        public void onPlayEnd() {

                        }

                        @Override
                        public void onPlaying() {
                            videoDataListener.onVideoPlaying(position, model);
                        }

                        @Override
                        public void onShareToTv() {
                            videoDataListener.onShareVideo(model.url);
                        }

                        @Override
                        public void helpVideoShare() {

                        }

                        @Override
                        public void helpVideoDiscuss() {

                        }

                        @Override
                        public void onError(int code) {

                        }

                        @Override
                        public void onStartFloatWindowPlay() {

                        }

                        @Override
                        public void helpVideoBottomSpeedClick() {

                        }

                        @Override
                        public void onPicInPic() {

                        }
                    });
                } else {
                    verHolder.bookVideo.setVisibility(View.GONE);
                }

                verHolder.bibleAllData.setVisibility(View.VISIBLE);

                verHolder.lastBottom.setVisibility(View.GONE);
                // The container is emptied before rendering because every renderer appends new
                // rows.
                verHolder.textVerLine.removeAllViews();
                if (readMode) {
                    verHolder.bibleChapterText.setVisibility(View.GONE);
                    verHolder.textVerLine.setVisibility(View.VISIBLE);
                    renderVerseContent(verHolder.textVerLine, readEntities, tools);
                } else {
                    verHolder.bibleChapterText.setVisibility(View.GONE);
                    verHolder.textVerLine.setVisibility(View.VISIBLE);
                    // The first read entity decides the layout, so readEntities must hold at least
                    // one element here; an entity with chapter "0" gets intro rendering, which
                    // also checks the live intro preference.
                    if (readEntities.get(0).getCid().equals("0")) {
                        int normalLineSpace = DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Top margin is the user's extra verse spacing and bottom margin the line
                        // spacing, both converted from dp.
                        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, normalLineSpace);
                        if (PersonPre.getIntroVisible()) {
                            renderIntroContent(verHolder.textVerLine, readEntities, tools, params);
                        }
                    } else {
                        // The chapter id is passed as the page and the book id as bid; together
                        // with bibleId they form the row tags.
                        renderVerseList(verHolder.textVerLine, verses, position, verses.get(0).getCid(), verses.get(0).getBid(),
                                readEntities, tools);
                    }
                }
            } else {
                // With intros hidden, every part of the intro item is collapsed.
                verHolder.topEmpty.setVisibility(View.GONE);
                verHolder.topTitle.setVisibility(View.GONE);
                verHolder.chapterImgContainer.setVisibility(View.GONE);
                verHolder.bookVideo.setVisibility(View.GONE);
                verHolder.bibleAllData.setVisibility(View.GONE);

                verHolder.lastBottom.setVisibility(View.GONE);
            }
        }else{
            verHolder.topTitle.setVisibility(View.VISIBLE);
            verHolder.bookVideo.setVisibility(View.GONE);
            verHolder.bibleAllData.setVisibility(View.VISIBLE);
            // The image appears only when chapter images are on and this chapter's "bid-cid" key,
            // such as "1-2", is not in shownChapterKeys.
            if (chapterImgShow && !shownChapterKeys.contains(verses.get(0).getBid() + "-" + verses.get(0).getCid())) {
                verHolder.chapterImgContainer.setVisibility(View.VISIBLE);
                GlideHelper.showChapterImg(NumSetUtils.getImgUrl(verses.get(0).getBid(), verses.get(0).getCid()), verHolder.chapterImg);
                verHolder.chapterImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An image tap reuses onChoose with "show_photo" in place of a bible id
                        // and -1 as the verse.
                        homeChooseListener.onChoose("show_photo",verses.get(0).getBid(),verses.get(0).getCid(),-1,position);
                    }
                });
                verHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.wd_bible_logo_dark : R.drawable.wd_bible_logo_light);
            } else {
                verHolder.chapterImgContainer.setVisibility(View.GONE);
            }
          // Because the container is emptied here, renderVerseList always finds too few children
          // and takes its full rebuild path when called from this bind.
          verHolder.textVerLine.removeAllViews();
            if (readMode) {
                verHolder.bibleChapterText.setVisibility(View.GONE);
                verHolder.textVerLine.setVisibility(View.VISIBLE);
                renderVerseContent(verHolder.textVerLine, readEntities, tools);
            } else {
                verHolder.bibleChapterText.setVisibility(View.GONE);
                verHolder.textVerLine.setVisibility(View.VISIBLE);
                if (readEntities.get(0).getCid().equals("0")) {
                    int normalLineSpace = DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, normalLineSpace);
                    if (PersonPre.getIntroVisible()) {
                        renderIntroContent(verHolder.textVerLine, readEntities, tools, params);
                    }
                } else {
                    renderVerseList(verHolder.textVerLine, verses, position, verses.get(0).getCid(), verses.get(0).getBid(),
                            readEntities, tools);
                }
            }
        }
        // The logo behind the chapter image is set on every bind, whichever branch ran.
        verHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.wd_bible_logo_dark : R.drawable.wd_bible_logo_light);
    }

    /**
     * Read-mode renderer: text from consecutive verses is joined into one paragraph builder.
     * Whenever a piece with getF() equal to 1 appears, the pending text is flushed as a row and
     * that piece gets its own SgTextView. Easy-read mode switches to the simple text size.
     */
    public final void renderVerseContent(LinearLayout container, List<BibleReadEntity> readEntities, BibleUiTools tools) {
        boolean mIntro = PersonPre.getIntroVisible();
        boolean numberShow = PersonPre.getIsVerseNumShow();
        int serviceSpacing = PersonPre.getLineSpaceSave();
        int bibleTextSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpacing = DensityUtil.dip2px(serviceSpacing);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpacing);
        // An intro entity is rendered as intro content, indented on the left by the text size in
        // dp.
        if ("0".equals(readEntities.get(0).getCid())) {
            LinearLayout.LayoutParams preLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            preLayout.setMargins(DensityUtil.dip2px(bibleTextSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpacing);
            if (mIntro) {
                renderIntroContent(container, readEntities, tools, preLayout);
            }
        } else {
            SpannableStringBuilder readText = new SpannableStringBuilder();
            boolean hasTitle = false;
            for (int eIndex = 0; eIndex < readEntities.size(); eIndex++) {
                BibleReadEntity entity = readEntities.get(eIndex);
                // Each verse's JSON is parsed after "<i>" and "</i>" become ▶ and ◀, so
                // applyBoldMarkers can italicize those parts once the spans are built.
                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(
                        entity.getContent().replace("<i>", "▶").replace("</i>", "◀"),
                        new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                tools.setTextSize(bibleTextSize);
                tools.setVerseNumSize(bibleTextSize);
                String verseId = entity.getVid();
                // Entities with chapter "0" are skipped, after their JSON has already been parsed.
                if (entity.getCid().equals("0")) {
                    continue;
                }
                // The next verse's pieces are parsed so the last piece of this verse can look
                // ahead across the verse boundary.
                List<NewBibleTextEntity> nextEntities = null;
                if (eIndex < readEntities.size() - 1) {
                    nextEntities = Tools.getJson2ArrayList(
                            readEntities.get(eIndex + 1).getContent(),
                            new TypeToken<List<NewBibleTextEntity>>() {
                            }.getType());
                }
                // Reset for each verse; it stores the verse id of the last piece that advanced it
                // and is passed to setVidText.
                String lastVerseId = "";
                for (int tIndex = 0; tIndex < textEntities.size(); tIndex++) {
                    NewBibleTextEntity textEntity = textEntities.get(tIndex);
                    if (TextUtils.isEmpty(textEntity.getD())) {
                        continue;
                    }
                    // paragraphStart is true unless the following piece has getF() equal to 1. For
                    // the last piece of a verse, the following piece is the first piece of the
                    // next verse; after the last verse it is always true.
                    NewBibleTextEntity nextText = tIndex < textEntities.size() - 1
                            ? textEntities.get(tIndex + 1)
                            : null;
                    NewBibleTextEntity prevText = tIndex > 0 ? textEntities.get(tIndex - 1) : null;
                    boolean hasParagraphGap = textEntity.getB() > 0;
                    boolean paragraphStart = false;
                    if (nextText != null) {
                        if (nextText.getF() != 1) {
                            paragraphStart = true;
                        } else {
                            // hasTitle becomes true only when the following piece has getF() 1 and
                            // the previous piece has getF() 2.
                            hasTitle = prevText != null && prevText.getF() == 2;
                        }
                    } else if (nextEntities != null && nextEntities.size() > 0) {
                        if (nextEntities.get(0).getF() == 1) {
                            hasTitle = false;
                        } else {
                            paragraphStart = true;
                        }
                    } else {
                        paragraphStart = true;
                    }
                    // Each piece is wrapped alone in a list so it gets its own span builder and
                    // can go either into the paragraph or into its own view.
                    List<NewBibleTextEntity> spanEntities = new ArrayList<>();
                    spanEntities.add(textEntity);
                    SpannableStringBuilder verseText = paragraphStart
                            ? tools.buildVerseSpans(entity, spanEntities, true, false, hasTitle)
                            : tools.buildVerseSpans(entity, spanEntities, false, false, hasTitle);
                    if (textEntity.getF() == 1) {
                        // The gathered paragraph is flushed first so that rows stay in reading
                        // order before the separate view is added.
                        if (!TextUtils.isEmpty(readText)) {
                            addTextRow(readText, params, container, tools);
                            readText.clear();
                        }
                        SgTextView titleText = new SgTextView(activity);
                        titleText.setGravity(Gravity.TOP);
                        titleText.setLayoutParams(params);
                        // The SgTextView's layout margin is twice the text size in dp.
                        titleText.setLayoutMargin(2 * DensityUtil.dip2px(bibleTextSize));
                        titleText.setLineSpacing(DensityUtil.dip2px(serviceSpacing), 1);
                        titleText.setTextColor(getTextColor());
                        titleText.setTextSize(bibleTextSize);
                        // Same long-press handling as in addTextRow, applied to the SgTextView's
                        // inner body view.
                        titleText.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (PersonPre.getPressToSearch()) {
                                    tools.setLongPressing(true);
                                    ClickableSpan[] spans = (titleText.getTv_body().getText() instanceof Spannable
                                            ? (Spannable) titleText.getTv_body().getText()
                                            : null).getSpans(titleText.getTv_body().getSelectionStart(), titleText.getTv_body().getSelectionEnd(), ClickableSpan.class);
                                    if (spans != null && spans.length > 0) {
                                        spans[0].onClick(titleText.getTv_body());
                                    }
                                }
                                return true;
                            }
                        });
                        applyBoldMarkers(verseText);
                        titleText.setText(verseText);
                        if (typeface != null) {
                            titleText.setTypeface(typeface);
                        } else {
                            titleText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        // The SgTextView receives this verse id and the previous one; lastVerseId
                        // then moves on to this verse.
                        titleText.setVidText(verseId, lastVerseId);
                        if (entity.getCid().equals("0")) {
                            titleText.setVidTextColor(ContextCompat.getColor(activity, R.color.transparent));
                        }
                        container.addView(titleText);
                        lastVerseId = verseId;
                    } else {
                        if (!mIntro) {
                            if (!entity.getCid().equals("0")) {
                                readText.append(verseText);
                            }
                        } else {
                            String content = verseText.toString();
                            if (numberShow) {
                                Tools.getStrInStrinNum("　", content);
                                verseId.length();
                            }
                            readText.append(verseText);
                        }
                        // Pieces with getF() 2, 3 or 4 join the paragraph without advancing
                        // lastVerseId.
                        if (textEntity.getF() != 2 && textEntity.getF() != 4 && textEntity.getF() != 3) {
                            lastVerseId = verseId;
                        }
                    }
                    // The next piece's hasTitle comes from whether this piece's getB() is above
                    // zero.
                    hasTitle = hasParagraphGap;
                }
            }
            // Whatever text is left after the last verse becomes the final row.
            addTextRow(readText, params, container, tools);
        }
    }

    /**
     * For each entity: an optional heading from buildHeadingSpans, preceded by an empty spacer
     * view for all but the first entity, then one TextView per parsed piece. Pieces use the
     * caller's params when any piece of that entity has getT() above zero, and normalParams
     * otherwise.
     */
    public final void renderIntroContent(LinearLayout container, List<BibleReadEntity> readEntities, BibleUiTools tools, LinearLayout.LayoutParams params) {
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpacing = DensityUtil.dip2px(lineSpaceSave);
        int topExtra = PersonPre.getVerseSpaceExtra();
        LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalParams.setMargins(0, DensityUtil.dip2px(topExtra), 0, lineSpacing);
        String targetCid = readEntities.get(0).getCid();
        String targetBid = readEntities.get(0).getBid();
        for (int i = 0; i < readEntities.size(); i++) {
            BibleReadEntity entity = readEntities.get(i);
            List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            tools.setTextSize(bibleSize);
            tools.setVerseNumSize(bibleSize);
            String vid = entity.getVid();
            // When the pressed key matches this entity, the tools' marked keys are replaced by a
            // one-key list for it. The replacement is not undone, so it also applies to later
            // entities in this loop.
            if (pressedKey.equals(targetBid + "%" + targetCid + "%" + vid)) {
                List<String> keys = new ArrayList<>();
                keys.add(buildReadingKey(vid, targetCid, targetBid, PersonPre.getReadingBibleId()));
                tools.setMarkedKeys(keys);
            }
            SpannableStringBuilder header = tools.buildHeadingSpans(entity, textEntities);
            if (!TextUtils.isEmpty(header)) {
                if (i > 0) {
                    TextView spacer = new TextView(context);
                    container.addView(spacer);
                }
                TextView title = new TextView(context);
                if (typeface != null) {
                    title.setTypeface(typeface);
                } else {
                    title.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                title.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                title.setLayoutParams(normalParams);
                title.setTextColor(getTextColor());
                title.setTextSize(bibleSize);
                title.setText(header);
                title.setMovementMethod(LinkMovementMethod.getInstance());
                container.addView(title);
            }
            boolean hasParagraphGap = false;
            for (NewBibleTextEntity textEntity : textEntities) {
                if (textEntity.getT() > 0) {
                    hasParagraphGap = true;
                    break;
                }
            }
            LinearLayout.LayoutParams paragraphParams = hasParagraphGap ? params : normalParams;
            for (NewBibleTextEntity textEntity : textEntities) {
                List<NewBibleTextEntity> singleEntity = new ArrayList<>();
                singleEntity.add(textEntity);
                SpannableStringBuilder content = tools.buildSimpleSpans(entity, singleEntity);
                if (!TextUtils.isEmpty(content)) {
                    TextView textView = new TextView(context);
                    if (typeface != null) {
                        textView.setTypeface(typeface);
                    } else {
                        textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    textView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                    textView.setLayoutParams(paragraphParams);
                    textView.setTextSize(bibleSize);
                    textView.setTextColor(getTextColor());
                    textView.setText(content);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    container.addView(textView);
                }
            }
        }
    }

    /**
     * Chapter renderer with two paths. The rebuild path creates, per verse, an optional heading
     * tagged "bibleId#bid#page#i#title", an optional comment tagged "...#comment", and the verse
     * row tagged with buildVerseKey. The reuse path finds those tagged views again and only
     * restyles them.
     */
    public final void renderVerseList(LinearLayout container, List<VersesDto> verses, int chapterIndex, int page, int bid,
                                 List<BibleReadEntity> readEntities, BibleUiTools tools) {
        LinearLayout.LayoutParams lineAttr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineAttr.setMargins(0, DensityUtil.dip2px(verseSpaceExtra), 0, 0);
        // Rebuilds when the container has at most verses.size()-2 children, so 10 verses and 8
        // children rebuild, or when no row carries the tag of verse 1 of this chapter
        // ("bibleId&bid&page&1").
        if (container.getChildCount() <= verses.size() - 2 || container.findViewWithTag(buildVerseKey(1, page, bid, bibleId)) == null) {
            container.removeAllViews();
            for (int i = 0; i < verses.size(); i++) {
                TextView chapterRow = new TextView(this.context);
                chapterRow.setTextColor(textColor);
                // In the rebuild path the bible's typeface is used only when it is not the default
                // one and the language check passes; the bold setting is applied as a style either
                // way.
                if (typeface != null && !typeface.equals(Typeface.DEFAULT) && JudgeUtils.isInLanguage(language)) {
                    chapterRow.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    chapterRow.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                chapterRow.setIncludeFontPadding(true);
                chapterRow.setLayoutParams(lineAttr);
                chapterRow.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                chapterRow.setTextSize(bibleSize);
                // The long-press listener reports the list index plus one as the verse number, not
                // the verse's getId().
                int verseIdx = i;
                chapterRow.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            homeChooseListener.onPress(bibleId, bid, page, verseIdx + 1, chapterIndex);
                        }
                        return true;
                    }
                });
                // A heading is built when a verse has a title or links; its spans come from the
                // read entity at the same index, so readEntities must be at least as long as
                // verses.
                if (!TextUtils.isEmpty(verses.get(i).getTitle()) || !TextUtils.isEmpty(verses.get(i).getLinks())) {
                    TextView heading = new TextView(this.context);
                    if (typeface != null && JudgeUtils.isInLanguage(language)) {
                        heading.setTypeface(typeface);
                    } else {
                        heading.setTypeface(Typeface.DEFAULT);
                    }
                    heading.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                    heading.setTextColor(textColor);
                    BibleReadEntity headingEntity = readEntities.get(i);
                    List<NewBibleTextEntity> headingEntities = Tools.getJson2ArrayList(headingEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    tools.setTextSize(bibleSize);
                    SpannableStringBuilder headingSpan = tools.buildTitleSpans(headingEntity, headingEntities);
                    heading.append(headingSpan);
                    heading.setMovementMethod(LinkMovementMethod.getInstance());
                    heading.setLayoutParams(lineAttr);
                    // The tag carries the list index i so the reuse path can find this heading and
                    // read the index back.
                    heading.setTag(bibleId + "#" + bid + "#" + page + "#" + i + "#title");
                    if (showVerseTitle) {
                        heading.setVisibility(View.VISIBLE);
                    } else {
                        heading.setVisibility(View.GONE);
                    }
                    container.addView(heading);
                }
                // Comments use a text size 2 sp below the body and are shown or hidden with the
                // same showVerseTitle flag as headings.
                if (!TextUtils.isEmpty(verses.get(i).getComment())) {
                    TextView comment = new TextView(this.context);
                    comment.setTextColor(textColor);
                    comment.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                    if (typeface != null && JudgeUtils.isInLanguage(language)) {
                        comment.setTypeface(typeface);
                    } else {
                        comment.setTypeface(Typeface.DEFAULT);
                    }
                    comment.setLayoutParams(lineAttr);
                    comment.setTextSize(bibleSize - 2);
                    comment.setText(verses.get(i).getComment());
                    comment.setTag(bibleId + "#" + bid + "#" + page + "#" + i + "#comment");
                    if (showVerseTitle) {
                        comment.setVisibility(View.VISIBLE);
                    } else {
                        comment.setVisibility(View.GONE);
                    }
                    container.addView(comment);
                }
                SpannableStringBuilder verseLabel = new SpannableStringBuilder();
                // The label is the number, its padding and a space: id 7 in a 150-verse chapter
                // gives "766 ", where the "66" is painted transparent below, so one-, two- and
                // three-digit numbers take up equal width.
                SpannableString verseNo = new SpannableString(verses.get(i).getId() + makeNumberPrefix(String.valueOf(verses.get(i).getId()).length(), verses.size()) + " ");
                // The whole label is drawn at verseIdSize in dp, independently of the body size.
                verseNo.setSpan(new AbsoluteSizeSpan(verseIdSize, true), 0, verseNo.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                verseNo.setSpan(new ForegroundColorSpan(Color.TRANSPARENT),
                        String.valueOf(verses.get(i).getId()).length(),
                        makeNumberPrefix(String.valueOf(verses.get(i).getId()).length(), verses.size()).length() + String.valueOf(verses.get(i).getId()).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (verseNumShow) {
                    verseLabel.append(verseNo);
                }
                BibleReadEntity readEntity = readEntities.get(i);
                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(readEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                tools.setTextSize(bibleSize);
                SpannableStringBuilder body = tools.buildSimpleSpans(readEntity, textEntities);
                // While no marks exist, only the pressed verse is coloured; once marks exist,
                // every marked verse is coloured and pressedKey is not consulted.
                if (markedVerses.isEmpty()) {
                    if (pressedKey.equals(bid + "%" + page + "%" + verses.get(i).getId())) {
                        body.setSpan(new ForegroundColorSpan(selectColor), 0, body.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (markedVerses.contains(bid + "%" + page + "%" + verses.get(i).getId())) {
                    body.setSpan(new ForegroundColorSpan(selectColor), 0, body.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                verseLabel.append(body);
                if (verseNumShow) {
                    // The first line has no indent because it starts with the number; wrapped
                    // lines are indented by the width of "66" or "666" measured with measureView,
                    // so they line up under the text after the number.
                    verseLabel.setSpan(new LeadingMarginSpan.Standard(0,
                                    (int) measureView.getPaint().measureText(verses.size() > 99 ? "666" : "66")),
                            0, verseLabel.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                chapterRow.setText(verseLabel);
                chapterRow.setMovementMethod(LinkMovementMethod.getInstance());
                // This tag is what the reuse path and the rebuild check at the top look up.
                chapterRow.setTag(buildVerseKey(verses.get(i).getId(), page, bid, bibleId));
                container.addView(chapterRow);
            }
            // The rebuild path ends here; the code below runs only when the existing views are
            // reused.
            return;
        }
        // Tags are rebuilt from the current verse list so each view made by an earlier rebuild can
        // be found again; comment and title tags exist only where that text is non-empty.
        List<String> verseTags = new ArrayList<>();
        List<String> titleTags = new ArrayList<>();
        List<String> commentTags = new ArrayList<>();
        for (int i = 0; i < verses.size(); i++) {
            verseTags.add(buildVerseKey(verses.get(i).getId(), page, bid, bibleId));
            if (!TextUtils.isEmpty(verses.get(i).getComment())) {
                commentTags.add(bibleId + "#" + bid + "#" + page + "#" + i + "#comment");
            }
            if (!TextUtils.isEmpty(verses.get(i).getTitle())) {
                titleTags.add(bibleId + "#" + bid + "#" + page + "#" + i + "#title");
            }
        }
        for (int i = 0; i < verseTags.size(); i++) {
            String verseKey = verseTags.get(i);
            // The row is expected to exist from an earlier rebuild with the same verse list; the
            // row is restyled in place instead of recreated.
            TextView row = container.findViewWithTag(verseKey);
            row.setGravity(Gravity.TOP);
            row.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
            row.setLayoutParams(lineAttr);
            row.setTextColor(textColor);
            if (typeface != null && JudgeUtils.isInLanguage(language)) {
                row.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                row.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            row.setTextSize(bibleSize);
            SpannableStringBuilder rowText = new SpannableStringBuilder();
            // The verse number is read back from field 3 of the row's key and padded the same way
            // as in the rebuild path.
            SpannableString prefix = new SpannableString(verseKey.split("&")[3] + makeNumberPrefix(verseKey.split("&")[3].length(), verses.size()) + " ");
            prefix.setSpan(new AbsoluteSizeSpan(verseIdSize, true), 0, prefix.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prefix.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), verseKey.split("&")[3].length(),
                    makeNumberPrefix(verseKey.split("&")[3].length(), verses.size()).length() + verseKey.split("&")[3].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (verseNumShow) {
                rowText.append(prefix);
            }
            BibleReadEntity readEntity = readEntities.get(i);
            List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(readEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            tools.setTextSize(bibleSize);
            SpannableStringBuilder body = tools.buildSimpleSpans(readEntity, textEntities);
            // Selected verses are coloured here, and marks or the pressed verse may colour the
            // same body again.
            if (selectedVerses.contains(verseKey)) {
                body.setSpan(new ForegroundColorSpan(selectColor), 0, body.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (markedVerses.isEmpty()) {
                if (pressedKey.equals(bid + "%" + page + "%" + verseKey.split("&")[3])) {
                    body.setSpan(new ForegroundColorSpan(selectColor), 0, body.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (markedVerses.contains(bid + "%" + page + "%" + verseKey.split("&")[3])) {
                body.setSpan(new ForegroundColorSpan(selectColor), 0, body.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            rowText.append(body);
            if (verseNumShow) {
                rowText.setSpan(new LeadingMarginSpan.Standard(0,
                                (int) measureView.getPaint().measureText(verses.size() > 99 ? "666" : "66")),
                        0, rowText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            row.setText(rowText);
        }
        for (String key : commentTags) {
            TextView comment = container.findViewWithTag(key);
            comment.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
            comment.setTextSize(bibleSize - 2);
            if (typeface != null && JudgeUtils.isInLanguage(language)) {
                comment.setTypeface(typeface);
            } else {
                comment.setTypeface(Typeface.DEFAULT);
            }
            comment.setTextColor(textColor);
            if (showVerseTitle) {
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }
        }
        for (String key : titleTags) {
            TextView heading = container.findViewWithTag(key);
            heading.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
            heading.setTextColor(textColor);
            if (typeface != null && JudgeUtils.isInLanguage(language)) {
                heading.setTypeface(typeface);
            } else {
                heading.setTypeface(Typeface.DEFAULT);
            }
            // The verse index is field 3 of the '#' tag: "X#1#3#4#title" gives 4. The title is set
            // bold at 2 sp above the body, replacing the heading's previous text.
            if (!TextUtils.isEmpty(verses.get(Integer.parseInt(key.split("#")[3])).getTitle())) {
                SpannableString titleText = new SpannableString(verses.get(Integer.parseInt(key.split("#")[3])).getTitle());
                titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, verses.get(Integer.parseInt(key.split("#")[3])).getTitle().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setSpan(new AbsoluteSizeSpan(bibleSize + 2, true), 0, verses.get(Integer.parseInt(key.split("#")[3])).getTitle().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                heading.setText(titleText);
            }
            // Links are appended after the title in italics at 2 sp below the body.
            if (!TextUtils.isEmpty(verses.get(Integer.parseInt(key.split("#")[3])).getLinks())) {
                SpannableString linkText = new SpannableString(verses.get(Integer.parseInt(key.split("#")[3])).getLinks());
                linkText.setSpan(new StyleSpan(Typeface.ITALIC), 0, linkText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkText.setSpan(new AbsoluteSizeSpan(bibleSize - 2, true), 0, linkText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                heading.append(linkText);
            }
            if (showVerseTitle) {
                heading.setVisibility(View.VISIBLE);
            } else {
                heading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An intro (cid 0) shows only the book name. Chapter 1 of a reading bible without a stored
     * summary shows the book name, a blank line and the chapter label. Every other chapter shows
     * just the formatted chapter label.
     */
    public final String getChapterTitle(String bookName, int cid) {
        if (cid == 0) return bookName;
        if (cid == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
            return bookName + "\n\n" + context.getString(R.string.chapter_name,cid);
        }
        return context.getString(R.string.chapter_name,cid);
    }

    /**
     * Reads the summary of the current reading bible and dereferences it directly, so a summary
     * must exist for that id.
     */
    public final void loadBibleSummary() {
        bibleId = PersonPre.getReadingBibleId();
        BibleSumDto bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        encrypted = bibleSumDto.getEncrypt() == 1;
        language = bibleSumDto.getLanguage();
        chapterNum = bibleSumDto.getChapterNum();
    }

    /**
     * Items are the chapter indexes 0..chapterNum-1, so chapterNum 3 gives [0,1,2] and chapterNum
     * 0 gives an empty list; each index is the position passed to the DAO during binding.
     */
    public void selectAllChapters() {
        List<Integer> chapters = new ArrayList<>();
        for(int i = 0;i<chapterNum;i++){
            chapters.add(i);
        }
        // 然后通知所有item改变
        replaceData(chapters);
    }

}
