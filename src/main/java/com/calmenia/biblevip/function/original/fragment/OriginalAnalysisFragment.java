/*
 * Shows one verse's original text in a scrollable panel above a draggable divider, with a
 * word-by-word analysis list below it. On setup the fragment loads the verse through the host
 * activity's dao and fills the list adapter from the verse's JSON word data. It then parses the
 * original text into greekWords for books numbered above 39, or into wordGroups plus
 * cumulativeCounts otherwise, and renders the words as clickable spans in an EditText that never
 * raises the keyboard. Tapping a word maps it to a list row, selects that row and scrolls to it;
 * scrolling the list instead makes the first visible row the selection and re-renders the
 * highlight. The divider's Y position is kept on the host activity and reapplied when the fragment
 * is shown, resumed or reset.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPointActivity;
import com.calmenia.biblevip.function.original.RelevantActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalWordAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.GreekOriginalDto;
import com.calmenia.httplib.dto.OriginalTextDto;
import com.calmenia.httplib.dto.OriginalWordDto;
import com.calmenia.httplib.intf.TextSizeChangeListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 原文解析
 * */
@ContentView(R.layout.fragment_original_analysis)
public class OriginalAnalysisFragment extends BaseFragment {
    /**
     * Draggable divider between the two panels; its top Y is what setSavedScrollY stores on the
     * activity.
     */
    @ViewInject(R.id.move_bar)
    public FrameLayout moveBar;
    @ViewInject(R.id.top_container)
    public ScrollView topContainer;
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;
    @ViewInject(R.id.original_text)
    public EditText originalText;
    @ViewInject(R.id.word_text)
    public TextView wordText;
    @ViewInject(R.id.original_word_list)
    public ListView wordList;

    /**
     * Both references are resolved in initWidget, and most methods use them without null checks,
     * so the fragment has to sit under these parent and host types.
     */
    public OriginalPagerFragment pagerFragment;
    public OriginalActivity activity;

    public OriginalWordAdapter wordAdapter;
    public Gson gson;
    /**
     * Holds every parsed row, including those with sid "00000"; the line-matching pass for books
     * up to 39 runs over this full list.
     */
    public ArrayList<OriginalWordDto> wordDtos; //词性解析数据

    /**
     * One entry per line of original text, with that line's words joined by "##"; it stays null
     * when the verse has no original text.
     */
    public List<String> wordGroups; //旧约原文字段

    /**
     * Adapter row currently highlighted, shared by the list and by the span highlight in the text.
     */
    public int selectedPosition = 0;

    /**
     * Entry i is the running total of wordDtos matched through line i, which getListPosition uses
     * as a row offset.
     */
    public List<Integer> cumulativeCounts; //旧约用的

    public List<GreekOriginalDto> greekWords; //新约用的
    /**
     * greekWords indexes of the entry just before each inserted empty word, used by
     * toListPosition.
     */
    public List<Integer> extraIndexes;

    /**
     * Last divider Y this fragment applied; comparing it with the saved value skips layout work
     * when nothing has moved.
     */
    public float panelY = 0;

    /**
     * Set by a span tap so that the onScroll triggered by setSelection keeps the tapped row
     * instead of the first visible one.
     */
    public boolean fromClick = false;

    /**
     * Wires the divider drag, loads the verse, builds the list and text, and hooks up scroll,
     * text-size and keyboard handling.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(View view) {
        super.initWidget(view);

        if (getParentFragment() instanceof OriginalPagerFragment) {
            pagerFragment = (OriginalPagerFragment) getParentFragment();
        }
        if (getHostActivity() instanceof OriginalActivity) {
            activity = (OriginalActivity) getHostActivity();
        }
        gson = new Gson();
        cumulativeCounts = new ArrayList<>();
        wordDtos = new ArrayList<>();
        extraIndexes = new ArrayList<>();
        greekWords = new ArrayList<>();

        moveBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // New divider top in parent coordinates: the bar's current Y plus the touch
                    // offset inside the bar.
                    float v1 = v.getY() + event.getY();
                    // Drags are accepted only between 70dp from the top and 275dp above the screen
                    // bottom; moves outside that band are ignored. The listener returns true for
                    // every event, so the bar keeps receiving the move stream.
                    if (v1 > DensityUtil.dip2px(70) &&
                            v1 < (
                                    activity.getScreenHeight() - DensityUtil.dip2px(275))
                    ) {
                        // Top panel height is v1 minus the bar height plus 28dp. If the bar is
                        // 28dp tall, the two terms cancel and the panel ends exactly at v1.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) v1 - v.getHeight() + DensityUtil.dip2px(28));
                        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(28));
                        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        topContainer.setLayoutParams(layoutParams);
                        bottomContainer.setLayoutParams(bottomParams);
                        v.setY(v1);
                        // Stored on the activity so that onResume, onHiddenChanged and
                        // resetPanelPosition can restore the same split.
                        activity.setSavedScrollY(v1);
                    }
                }
                return true;
            }
        });

        OriginalTextDto dto = activity.getOriginalDao().getOriginalText(pagerFragment.getBookNum(), pagerFragment.getChapterNum(), pagerFragment.getVerseNum());
        String translation = dto.getTranslation();
        wordText.setText(translation);

        // Must run before the scroll listener and changeTextSize, since both use wordAdapter, and
        // it also fills greekWords or wordGroups through parseOriginal.
        initWordList(dto);

        wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A tap calls setSelection, which fires this callback. fromClick keeps the tapped
                // row for that one call and is cleared at the end, so later scrolls select the
                // first visible row again.
                if (!fromClick) {
                    selectedPosition = firstVisibleItem;
                    wordAdapter.setSelectPosition(selectedPosition);
                }

                // Re-renders the text after each scroll so the highlighted word follows
                // selectedPosition; each branch is guarded because parsing may have produced
                // nothing.
                if (pagerFragment.getBookNum() > 39) {
                    if (!greekWords.isEmpty()) {
                        changeOldOriginal();
                    }
                } else {
                    if (wordGroups != null && !wordGroups.isEmpty()) {
                        initOldOriginal();
                    }
                }

                fromClick = false;
            }
        });

        changeTextSize();

        pagerFragment.setTextSizeChangeListener(new TextSizeChangeListener() {
            @Override
            public void onSizeChange() {
                changeTextSize();
            }
        });

        // Calls setShowSoftInputOnFocus(false) by reflection so that focusing or tapping the text
        // does not open the soft keyboard; any exception is printed and ignored.
        if (Build.VERSION.SDK_INT > 10) {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", new Class[]{boolean.class});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(originalText, new Object[]{Boolean.FALSE});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Second guard: whenever the text gains focus, any open soft keyboard is hidden.
        originalText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) originalText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(originalText.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter and its click handlers, loads the JSON rows, then hands the original
     * text to parseOriginal.
     */
    public final void initWordList(OriginalTextDto dto) {
        wordAdapter = new OriginalWordAdapter(activity);
        wordAdapter.setFontSizeLevel(pagerFragment.getBookNum());
        wordAdapter.setBookCode(pagerFragment.getBookNum() + "&" + pagerFragment.getChapterNum() + "&" + pagerFragment.getVerseNum());
        wordAdapter.setClickListener(new OriginalWordAdapter.OriginalWordAdapterClickListener() {
            @Override
            public void onWordClick(String s, String s1) {
                OriginalPointActivity.start(activity, s, s1);
            }

            @Override
            public void onRelatedClick(String s, String s1) {
                // The first argument becomes an int only when it is non-empty and all digits, so
                // "123" gives 123 while "" or "H123" gives 0.
                int strong = !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s) ? Integer.parseInt(s) : 0;
                RelevantActivity.start(activity, strong + "", s1, true);
            }
        });
        wordList.setAdapter(wordAdapter);

        // If the JSON cannot be parsed, the exception is only printed and the list keeps whatever
        // was added. parseOriginal still runs afterwards.
        try {
            wordDtos.addAll(Arrays.asList(gson.fromJson(dto.getWord(), OriginalWordDto[].class)));
            // For books above 39, rows whose sid is "00000" are left out of the adapter but stay
            // in wordDtos.
            if (pagerFragment.getBookNum() > 39) { //新约
                //去掉sid为00000的项
                List<OriginalWordDto> newWordDtos = new ArrayList<>();
                for (int i = 0; i < wordDtos.size(); i++) {
                    if (!wordDtos.get(i).getSid().equals("00000")) {
                        newWordDtos.add(wordDtos.get(i));
                    }
                }

                wordAdapter.setList(newWordDtos);
            } else {   //旧约
                wordAdapter.setList(wordDtos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        parseOriginal(dto.getOriginal());
    }

    //旧新约统一处理原文，但是数据格式还是根据不同情况，所以还是单独处理
    public final void parseOriginal(String original) {
        // Null or empty text returns early, leaving wordGroups null and greekWords empty, which
        // the onScroll guards check. Otherwise the text is split into lines.
        if (TextUtils.isEmpty(original)) {
            return;
        }
        String[] split = original.split("\n");
        wordGroups = new ArrayList<>();

        if (pagerFragment.getBookNum() > 39) { //新约

            //解析原文，处理含'+'的联系词
            for (int i = 0; i < split.length; i++) {
                // Tokens without "+" are shown; a "+" token is not shown itself but changes its
                // neighbours. The word after it opens a bracket with a prefix, and the word before
                // it closes that bracket.
                String line = split[i].trim();
                String[] words = line.split(" ");
                for (int j = 0; j < words.length; j++) {
                    if (!words[j].contains("+")) {
                        GreekOriginalDto greekWord = new GreekOriginalDto();
                        // Type carries over from the previous entry, so bracket state continues
                        // across lines.
                        if (!greekWords.isEmpty()) {
                            greekWord.setType(greekWords.get(greekWords.size() - 1).getType());
                        }
                        //处理联系词旁边图标和括号
                        if (j > 0 && words[j - 1].contains("+")) {
                            // Type cycles 0 to 1 to 2 to 0 based on the previous entry, and a
                            // first word with no predecessor gets type 1. For "a +x b +y c": a
                            // stays 0; b gets type 1 and the first prefix, and closes with "）"
                            // because "+y" follows; c gets type 2 and the second prefix.
                            if (!greekWords.isEmpty()) {
                                if (greekWords.get(greekWords.size() - 1).getType() == 0) {
                                    greekWord.setType(1);
                                    greekWord.setStart("（韦：");
                                } else if (greekWords.get(greekWords.size() - 1).getType() == 1) {
                                    greekWord.setType(2);
                                    greekWord.setStart("（联：");
                                } else {
                                    greekWord.setType(0);
                                }
                            } else {
                                greekWord.setType(1);
                                greekWord.setStart("（韦：");
                            }
                        }
                        // A closing bracket is added only for types 1 and 2.
                        if (j < (words.length - 1)) {
                            if (words[j + 1].contains("+")) {
                                if (greekWord.getType() == 1) {
                                    greekWord.setEnd("）");
                                } else if (greekWord.getType() == 2) {
                                    greekWord.setEnd("）");
                                }
                            }
                        }

                        greekWord.setWord(words[j]);
                        if (j == (words.length - 1)) { //行尾需要加换行
                            greekWord.setChange(true);
                        }
                        // When the last token is a "+" token, it is not displayed, so the line
                        // break moves onto this word.
                        if (j == (words.length - 2)) { //后面只剩含'+'的词时也加换行
                            if (words[j + 1].contains("+")) {
                                greekWord.setChange(true);
                            }
                        }
                        greekWords.add(greekWord);


                    } else {
                        //连续两个含'+'的词，插入一个空词
                        if (j > 0 && words[j - 1].contains("+")) {
                            // Two "+" tokens in a row get an empty word between them, so the type
                            // cycle and the bracket pairs stay in step.
                            GreekOriginalDto wordDto = new GreekOriginalDto();
                            wordDto.setWord("");
                            if (!greekWords.isEmpty()) {
                                if (greekWords.get(greekWords.size() - 1).getType() == 0) {
                                    wordDto.setType(1);
                                    wordDto.setStart("（韦：");
                                } else if (greekWords.get(greekWords.size() - 1).getType() == 1) {
                                    wordDto.setType(2);
                                    wordDto.setStart("（联：");
                                } else {
                                    wordDto.setType(0);
                                }
                            } else {
                                wordDto.setType(1);
                                wordDto.setStart("（韦：");
                            }

                            wordDto.setEnd(")");
                            if (j == (words.length - 1)) { //行尾需要加换行
                                wordDto.setChange(true);
                            }
                            // Records the index of the entry before the empty word, since it is
                            // taken before the add.
                            extraIndexes.add(greekWords.size() - 1);
                            greekWords.add(wordDto);
                        }
                    }
                }
            }

            changeOldOriginal();

        } else { //旧约处理逻辑

            // count and group persist across lines, so each line continues matching where the
            // previous line stopped.
            int count = 0; //累计匹配的词数
            int group = -1; //上一次匹配上的词的位置
            for (int i = 0; i < split.length; i++) {
                // Tokens containing ־ are split into parts, and every part except the last keeps
                // the mark. For example, "ab־cd ef" becomes "ab־##cd##ef".
                String[] hyphen = split[i].split(" ");

                //按־拆分词，各部分用##连接
                List<String> empList = new ArrayList<>();
                for (String e : hyphen) {
                    if (e.contains("־")) {
                        String[] subStr = e.split("־");
                        for (int k = 0; k < subStr.length; k++) {
                            String word = subStr[k];
                            if (k < subStr.length - 1) { //最后一个不加横线符
                                word += "־";
                            }
                            empList.add(word);
                        }
                    } else {
                        empList.add(e);
                    }
                }

                String tempStr = "";
                for (int j = 0; j < empList.size(); j++) {
                    if (TextUtils.isEmpty(tempStr)) {
                        tempStr += empList.get(j);
                    } else {
                        tempStr += "##" + empList.get(j);
                    }
                }

                String groupContent = ""; //本行已匹配上的内容
                // Only row group+1 can match next, so matching stops at the first row whose word
                // is not in the line. It also stops once matchesLine reports that the matched text
                // already covers the line. For rows A, B, C where the first line holds A and B, C
                // is rejected; the second line then takes C, giving cumulativeCounts [2, 3].
                for (int g = 0; g < wordDtos.size(); g++) {
                    //group == g - 1  限定每次匹配都需要是连续的
                    //matchesLine(groupContent , split[i]) 如果已匹配的内容和当前行内容一样，则本次不匹配，跳过
                    if (group == g - 1 && split[i].contains(wordDtos.get(g).getWord()) && !matchesLine(groupContent, split[i])) {
                        // Each new word is appended, so the text built up is in match order when
                        // it is compared with the line.
                        groupContent = String.format("%s%s", groupContent, wordDtos.get(g).getWord());
                        count += 1;
                        group = g;
                    }
                }
                // A total is added for every line, even one with no matches, so indexes stay
                // aligned with wordGroups.
                cumulativeCounts.add(count);
                wordGroups.add(tempStr);
            }

            initOldOriginal();
        }
    }

    //新约，处理下相邻字符间隔，及括号显示问题
    public final void changeOldOriginal() {

        // The whole text is rebuilt on each call, including on every list scroll. Each entry
        // contributes its start, a clickable word, its end, a space, and a newline when its change
        // flag is set.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < greekWords.size(); i++) {

            stringBuilder.append(greekWords.get(i).getStart());

            SpannableString spannableString = new SpannableString(greekWords.get(i).getWord());
            int finalI = i;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Span index i is converted to an adapter row before selecting, because
                    // inserted empty words have no row.
                    selectedPosition = toListPosition(finalI);
                    wordAdapter.setSelectPosition(selectedPosition);
                    fromClick = true;
                    wordList.setSelection(selectedPosition);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Overrides the link style so the words keep the theme text colour and have no
                    // underline.
                    ds.setColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) :
                            getResources().getColor(R.color.main_text_light));
                }
            }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only the word mapped to the selected row gets the background highlight.
            if (selectedPosition == toListPosition(i)) {
                spannableString.setSpan(
                        new BackgroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        PersonPre.getDark() ? R.color.original_cover_dark : R.color.original_cover_light
                                )
                        ),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            stringBuilder.append(spannableString);

            stringBuilder.append(greekWords.get(i).getEnd());

            stringBuilder.append(" ");
            if (greekWords.get(i).isChange()) {
                stringBuilder.append("\n");
            }
        }

        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        originalText.setMovementMethod(LinkMovementMethod.getInstance());
        originalText.setText(stringBuilder);
    }

    public final int toListPosition(int originalPosition) { //根据原文词的位置求在词列表中的位置
        // With no inserted words, span positions equal list rows.
        if (extraIndexes.isEmpty()) return originalPosition;
        int count = originalPosition;
        for (int i = 0; i < extraIndexes.size(); i++) {
            // Every index counts as one skipped row: a recorded index is the greekWords position
            // just before an inserted empty word, and each one below the given position
            // lowers it by one. With extraIndexes [2, 5], position 6 maps to 4 and position 1
            // stays 1.
            if (originalPosition > extraIndexes.get(i)) {
                count--;
            }
        }

        return count;
    }

    public final int getListPosition(int position, int group) { //点击词获取在可选词汇中的位置
        if (group == 0) {
            return position;
        } else {
            return cumulativeCounts.get(group - 1) + position;
        }
    }

    //旧约，生成可点击的字词
    public final void initOldOriginal() {
        // Rebuilds every line's clickable parts. Empty groups are skipped, including their
        // newline, and no newline follows the last group.
        originalText.setText("");
        SpannableStringBuilder originalSpan = new SpannableStringBuilder();

        for (int i = 0; i < wordGroups.size(); i++) {
            String group = wordGroups.get(i);

            if (!TextUtils.isEmpty(group)) {
                String[] strings = group.split("##");
                for (int j = 0; j < strings.length; j++) {
                    SpannableString spannableString = new SpannableString(strings[j]);
                    int finalI = j;
                    int finalI1 = i;
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The line and part indexes are captured per span so a tap can compute
                            // its list row through cumulativeCounts.
                            selectedPosition = getListPosition(finalI, finalI1);
                            wordAdapter.setSelectPosition(selectedPosition);
                            fromClick = true;
                            wordList.setSelection(selectedPosition);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(
                                    PersonPre.getDark() ?
                                            getResources().getColor(R.color.main_text_dark) :
                                            getResources().getColor(R.color.main_text_light)
                            );
                            ds.setUnderlineText(false);
                        }
                    }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // This branch uses its own highlight colours, different from those used for
                    // books above 39.
                    if (getListPosition(j, i) == selectedPosition) {
                        int value = PersonPre.getDark() ? getResources().getColor(R.color.home_catalog_line) :
                                getResources().getColor(R.color.trans_10_black);
                        spannableString.setSpan(new BackgroundColorSpan(value), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    originalSpan.append(spannableString);
                    //以־结尾的词后面不加空格
                    originalSpan.append(strings[j].endsWith("־") ? "" : " ");
                }

                if (i != wordGroups.size() - 1) {
                    originalSpan.append("\n");
                }
            }
        }
        originalText.setText(originalSpan);
        // Set after the text, so the clickable spans receive taps.
        originalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * True when the matched text equals the line, with or without spaces, or equals it with a
     * trailing comma added. For example, group "AB" and line "A B," match, because the line
     * without spaces is "AB,".
     */
    public final boolean matchesLine(String group, String line) {
        return group.equals(line.replace(" ", ""))
                || (group + ",").equals(line.replace(" ", ""))
                || group.equals(line)
                || (group + ",").equals(line);
    }

    /**
     * When the fragment becomes visible again, reapplies the saved divider split if one exists
     * (value above 1) and differs from panelY. The top panel, the bottom margin and the bar's 28dp
     * size are all set before the bar is moved.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        if (activity.getSavedScrollY() > 1 && panelY != activity.getSavedScrollY()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getSavedScrollY() - moveBar.getHeight() + DensityUtil.dip2px(28));
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            bottomParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            topContainer.setLayoutParams(layoutParams);
            bottomContainer.setLayoutParams(bottomParams);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            frameLayoutParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            moveBar.setLayoutParams(frameLayoutParams);

            moveBar.setY(activity.getSavedScrollY());

            // Recorded after applying, so repeated show calls at the same Y skip the layout work.
            panelY = activity.getSavedScrollY();
        }
    }

    /**
     * Same restore as onHiddenChanged on resume, but panelY is set first and then written back to
     * the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        //重置位置
        if (activity.getSavedScrollY() > 1 && panelY != activity.getSavedScrollY()) {
            panelY = activity.getSavedScrollY();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) panelY - moveBar.getHeight() + DensityUtil.dip2px(28));
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            bottomParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            topContainer.setLayoutParams(layoutParams);
            bottomContainer.setLayoutParams(bottomParams);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            frameLayoutParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
            moveBar.setLayoutParams(frameLayoutParams);

            moveBar.setY(panelY);
            activity.setSavedScrollY(panelY);
        }
    }

    /**
     * Both text views take the size from PersonPre, and the list rows are redrawn. Needs
     * wordAdapter to exist, so it runs after initWordList.
     */
    public final void changeTextSize() {
        originalText.setTextSize(PersonPre.getOriginalTextSize());
        wordText.setTextSize(PersonPre.getOriginalTextSize());
        wordAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the resume and show paths, this applies the saved Y without the above-1 or changed
     * checks. It is the only one that returns quietly when there is no host activity.
     */
    public void resetPanelPosition() {
        if (activity == null) {
            return;
        }
        panelY = activity.getSavedScrollY();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) panelY - moveBar.getHeight() + DensityUtil.dip2px(28));
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        topContainer.setLayoutParams(layoutParams);
        bottomContainer.setLayoutParams(bottomParams);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayoutParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        moveBar.setLayoutParams(frameLayoutParams);

        moveBar.setY(panelY);
        activity.setSavedScrollY(panelY);

    }

}
