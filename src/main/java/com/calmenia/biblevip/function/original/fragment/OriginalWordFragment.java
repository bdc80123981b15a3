/*
 * Shows one verse's original-language words, with each tagged word as a tappable span, and a lower
 * panel with the dictionary entry for the selected word. showWords renders the words and picks the
 * selected one. It then looks up a StrongNameDto through the host activity's DAO and passes it to
 * showStrongInfo, which fills the panel and calls showContent. showContent turns "#" references
 * into links that open a verse dialog, and "<digits>" codes into links that open
 * OriginalPointActivity. The fields selectedStrong, selectedIndex and strongNumber hold the
 * selection shared by rendering, navigation and the click handlers. A draggable bar sets the top
 * area's height, and its Y is kept in the activity so it can be restored on resume or unhide.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPointActivity;
import com.calmenia.biblevip.function.original.RelevantActivity;
import com.calmenia.biblevip.function.original.adapter.VerseOriginalAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.StrongNameDto;
import com.calmenia.httplib.intf.TextSizeChangeListener;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 原文单词
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.fragment_original_word)
public class OriginalWordFragment extends BaseFragment {
    @ViewInject(R.id.word_text)
    public TextView wordText;
    /**
     * Its height is set directly from the drag bar's Y, so the split between verse text and entry
     * panel follows the bar.
     */
    @ViewInject(R.id.top_container)
    public ScrollView topContainer;
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;
    /**
     * Drag handle between the two panes; its touch listener is the only shown place where a new
     * bar position is produced.
     */
    @ViewInject(R.id.move_bar)
    public FrameLayout moveBar;
    @ViewInject(R.id.strong_title)
    public TextView strongTitle;
    @ViewInject(R.id.original_word_text)
    public TextView originalWordText;
    @ViewInject(R.id.strong_original)
    public TextView strongOriginal;
    @ViewInject(R.id.relevant_word)
    public TextView relevantWord;
    @ViewInject(R.id.front_word)
    public TextView frontWord;
    @ViewInject(R.id.end_word)
    public TextView endWord;
    public OriginalPagerFragment pagerFragment;
    public OriginalActivity activity;
    /**
     * Raw tokens of the current verse, in order; a token is tagged when it starts with "<W" or
     * "{<W", and all others are plain text.
     */
    public List<String> words;
    /**
     * One adapter shared by every verse dialog; each showVerseDialog call replaces its list.
     */
    public VerseOriginalAdapter verseAdapter;

    /**
     * Lookup key of the selected word, as returned by stripMarkers. When empty, the next showWords
     * selects the first tagged word.
     */
    public String selectedStrong = "";

    /**
     * Index into words of the highlighted token. -1 with a non-empty selectedStrong tells
     * showWords to pick the first tagged token whose key contains selectedStrong.
     */
    public int selectedIndex = -1;

    /**
     * Bar Y this fragment last applied from the activity's saved value; compared with it so the
     * layout is only redone when the shared value changed.
     */
    public float barPosition = 0;

    public Gson gson = new Gson();

    /**
     * Instance-specific log tag, used when a code link is clicked.
     */
    public String tag = this.toString();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(View root) {
        // The casts below only happen for the expected types, but the later DAO and verse-number
        // calls use both fields unguarded. This fragment must therefore sit under an
        // OriginalPagerFragment inside an OriginalActivity.
        super.initWidget(root);
        if(getParentFragment() instanceof OriginalPagerFragment)
            pagerFragment = (OriginalPagerFragment)(getParentFragment());
        if(getHostActivity() instanceof  OriginalActivity)
            activity = (OriginalActivity) getHostActivity();
        // Dark mode uses one fixed drawable; otherwise the background resource is found by name
        // from the user's style color.
        relevantWord.setBackgroundResource(PersonPre.getDark() ? R.drawable.original_word_back_dark : UIUtils.getResId(getContext(),"original_word_back_"+PersonPre.getStyleColor()));
        words = new ArrayList<>();
        verseAdapter = new VerseOriginalAdapter(getContext());
        // Words must be loaded before showWords, which reads this list and whose first pass also
        // sets the default selection.
        words.addAll(TextChangeUtils.wordChange(activity.getOriginalDao().getOriginalWord(
                String.valueOf(pagerFragment.getBookNum()),String.valueOf(pagerFragment.getChapterNum()),String.valueOf(pagerFragment.getVerseNum()))));
        moveBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // v.getY() plus the touch Y inside the bar gives the finger position in the
                // parent. The move is ignored unless it lies between 70dp from the top and 275dp
                // above the screen bottom, which keeps both panes visible.
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                   float moveY = v.getY() + event.getY();
                   // The top pane height is moveY minus the bar's own height plus 28dp, and it
                   // keeps a 28dp bottom margin. For a 90px bar at 3x density (28dp = 84px) and
                   // moveY 600, the height is 594px.
                   if(moveY > DensityUtil.dip2px(70) && moveY < activity.getScreenHeight() - DensityUtil.dip2px(275)){
                       //顶部需减去moveBar高度
                       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) moveY - v.getHeight() + DensityUtil.dip2px(28));
                       params.setMargins(0,0,0, DensityUtil.dip2px(28));
                       LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                       topContainer.setLayoutParams(params);
                       bottomContainer.setLayoutParams(params2);
                       v.setY(moveY);
                       // Saving on the activity lets other pages of the pager and later resumes
                       // restore the same split.
                       activity.setSavedScrollY(moveY);
                   }
                }
                // Every event is consumed, so the bar keeps receiving the MOVE events of the drag.
                return true;
            }
        });
        wordText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reporting the long press as handled stops any default long-press behaviour on
                // the verse text.
                return true;
            }
        });
        showWords();
        applyTextSize();
        // Registered after the first applyTextSize so later size changes from the pager also reach
        // this page.
        pagerFragment.setTextSizeChangeListener(new TextSizeChangeListener() {
            @Override
            public void onSizeChange() {
                applyTextSize();
            }
        });
    }

    /**
     * 显示经文
     */
    public final void showWords(){
        // Rebuilds the whole verse from scratch each time, so a tap only needs to change the
        // selection fields and call this again.
        wordText.setText("");
        for(int index = 0;index<words.size();index++){
            // Plain tokens are appended in the theme's main text color and are not tappable.
            if(!words.get(index).startsWith("{<W") && !words.get(index).startsWith("<W")){
                 CharSequence text = words.get(index);
                 SpannableString spannableString = new SpannableString(text);
                 int nColor = PersonPre.getDark() ?  getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light);
                 spannableString.setSpan(new ForegroundColorSpan(nColor),0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 wordText.append(spannableString);
            }else{
                // text is what the user sees, such as "<1234>", and item is the bare key, such as
                // "1234", used for selection and lookup.
                final String text = extractStrongCode(words.get(index));
                final String item = stripMarkers(words.get(index));
                final int ind = index;
                // The first tagged token becomes the default selection. This branch also sets
                // selectedIndex, so the match-by-key branch below cannot fire in the same pass.
                if(TextUtils.isEmpty(selectedStrong)){
                    selectedStrong = item;
                    selectedIndex = index;
                }
                // Used after a search sets selectedIndex to -1: the first tagged token whose key
                // contains the search text is highlighted. If none matches, nothing is
                // highlighted, but the lookup below still uses selectedStrong.
                if(!TextUtils.isEmpty(selectedStrong) && selectedIndex == -1 && item.contains(selectedStrong)){
                    selectedIndex = index;
                }
                // Keeps the numeric cursor used by the previous and next buttons in step with the
                // selection; a non-numeric key leaves strongNumber unchanged.
                if(TextUtils.isDigitsOnly(selectedStrong)){
                    strongNumber = Integer.parseInt(selectedStrong);
                }
                final SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // ind and item are captured per token, so each span re-selects its own
                        // token.
                        selectedIndex = ind;
                        selectedStrong = item;
                        showWords();
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(PersonPre.getDark() ?  getResources().getColor(R.color.main_text_dark): getResources().getColor(R.color.main_text_light));
                        ds.setUnderlineText(false); //去下划线
                    }
                },0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = UIUtils.getStyleColor(getContext());
                spannableString.setSpan(new ForegroundColorSpan(color),0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the selected token gets the background highlight, in the style's light
                // color or its dark-mode variant.
                if(selectedIndex == index){
                    int colorId = PersonPre.getDark() ? getResources().getColor(R.color.color_style_l_dark) :
                            getResources().getColor(UIUtils.getColorId(getContext(),"color_style_l_"+PersonPre.getStyleColor()));
                    spannableString.setSpan(new BackgroundColorSpan(colorId), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordText.append(spannableString);
            }
        }
        // Without LinkMovementMethod the ClickableSpans would not get taps.
        wordText.setMovementMethod(LinkMovementMethod.getInstance());
        // The lookup uses the string key, not strongNumber. A null result leaves the panel as it
        // was, because showStrongInfo returns early.
        StrongNameDto wordDto = activity.getOriginalDao().getStrongNameWord(pagerFragment.getBookNum(),selectedStrong);
        showStrongInfo(wordDto);
    }

    /**
     * 处理标签的多种可能
     * @param code 标签原始值
     * @return 可直接显示的标签
     */
    public final String extractStrongCode(String code) {
        // Splits the code into single characters. Characters before the first digit go to
        // strAnother, every digit from then on goes to strNumber, and other characters after the
        // first digit go to strSuffix. For example "<WH1234>" gives "<WH", "1234" and ">".
        final String[] strings = code.split("");
        // Characters seen before the first digit, including any "{" or "<" markers.
        String strAnother = "";
        String strNumber = "";
        String strSuffix = "";
        for(int index = 0;index<strings.length;index++){
            if(TextUtils.isEmpty(strNumber)){
                if(TextUtils.isDigitsOnly(strings[index]))
                    strNumber += strings[index];
                else
                    strAnother += strings[index];
            }else{
                if(TextUtils.isDigitsOnly(strings[index]))
                    strNumber += strings[index];
                else
                    strSuffix += strings[index];
            }
        }
        // Any digits that come after a suffix character are moved next to the other digits, so
        // "<WH12>3" becomes "<WH123>".
        final String value = strAnother+strNumber+strSuffix;
        // Checks run from the longest prefix down. WA* and W* only lose the first occurrence of
        // the letters ("<WH1234>" becomes "<1234>"). WT* also turns the brackets into parentheses
        // ("<WTH8804>" becomes "(8804)").
        if(value.contains("WAH") || value.contains("WAG"))
            return value.replaceFirst("WAH","").replaceFirst("WAG","");
        else if(value.contains("WTH") || value.contains("WTG"))
            return value.replace("WTH","").replace("WTG","").replace("<","(").replace(">",")");
        else if(value.contains("WH") || value.contains("WG"))
            return value.replaceFirst("WH","").replaceFirst("WG","");
        else
            return strAnother+strNumber+strSuffix;
    }

    /**
     * 解析一个经典印
     * @param bible 文本
     * @return 转换后的结果
     */
    public final OriginalBookDto parseBookDto(String bible){
        // Expects "name chapter" or "name chapter:verses" with a space after the name. "Gen 1:1-3"
        // gives name "Gen", chapter "1" and verses 1, 2 and 3, while "Gen 1" gives chapter "1" and
        // an empty verse list.
        final OriginalBookDto dto = new OriginalBookDto();
        dto.setNameMin(bible.split(" ")[0]);
        if(!bible.contains(":")){
            dto.setChapterId(bible.split(" ")[1].trim());
            dto.setVerseId(new ArrayList<>());
        }else {
            dto.setChapterId(bible.split(" ")[1].split(":")[0].trim());
            dto.setVerseId(expandVerseRange(bible.split(" ")[1].split(":")[1].trim()));
        }
        return dto;
    }

    /**
     * 解析经典印到集合
     * @param bible 文本
     * @return 转换结果
     */
    public final List<OriginalBookDto> parseBookDtoList(String bible){
        // Splits on ";" and normalises each part with formatStrongLabel. A part that starts with a
        // digit has no space and takes the book name of the previous entry, so the first part must
        // name a book. "Gen1:1;2:3" gives Gen 1 [1] and Gen 2 [3].
        final List<OriginalBookDto> list = new ArrayList<>();
        final String[] bibles = bible.split(";");
        for(String item:bibles){
            final OriginalBookDto dto = new OriginalBookDto();
            String label = formatStrongLabel(item);
            if(!label.contains(" ")){
                dto.setNameMin(list.get(list.size()-1).getNameMin());
                if(!label.contains(":")){
                    dto.setChapterId(label);
                    dto.setVerseId(new ArrayList<>());
                }else {
                    dto.setChapterId(label.split(":")[0]);
                    dto.setVerseId(expandVerseRange(label.split(":")[1]));
                }
            }else{
                dto.setNameMin(label.split(" ")[0]);
                if(!label.contains(":")){
                    dto.setChapterId(label.split(" ")[1]);
                    dto.setVerseId(new ArrayList<>());
                }else {
                    dto.setChapterId(label.split(" ")[1].split(":")[0]);
                    dto.setVerseId(expandVerseRange(label.split(" ")[1].split(":")[1]));
                }
            }
            list.add(dto);
        }
        return list;
    }

    /**
     * 移除多余标签
     * @param word 原经
     * @return 转换后结果
     */
    public final String stripMarkers(String word) {
        // Returns the bare number behind a tag. The braced form drops the prefix and ">}", and the
        // plain form drops the prefix and every ">". "{<WAG25>}" gives "25" and "<WH1234>" gives
        // "1234". A token with none of the prefixes is returned unchanged.
        if(word.contains("{")){
            if(word.contains("WAH"))
                return word.replace("{<WAH","").replace(">}","");
            else if(word.contains("WTH"))
                return word.replace("{<WTH","").replace(">}","");
            else if(word.contains("WH"))
                return word.replace("{<WH","").replace(">}","");
            else if(word.contains("WAG"))
                return word.replace("{<WAG","").replace(">}","");
            else if(word.contains("WTG"))
                return word.replace("{<WTG","").replace(">}","");
            else if(word.contains("WG"))
                return word.replace("{<WG","").replace(">}","");
        }else{
            if(word.contains("WAH"))
                return word.replace("<WAH","").replace(">","");
            else if(word.contains("WTH"))
                return word.replace("<WTH","").replace(">","");
            else if(word.contains("WH"))
                return word.replace("<WH","").replace(">","");
            else if(word.contains("WAG"))
                return word.replace("<WAG","").replace(">","");
            else if(word.contains("WTG"))
                return word.replace("<WTG","").replace(">","");
            else if(word.contains("WG"))
                return word.replace("<WG","").replace(">","");
        }
        return word;
    }

    /**
     * 展开连贯经文,如[1-4]翻译成[1,2,3,4]
     * @return 结果
     */
    public final List<String> expandVerseRange(String strong) {
        // Splits on commas; "1-3,5" becomes ["1","2","3","5"]. A range is expanded only when both
        // ends are all digits, and a start above its end yields nothing. Other items, including
        // empty ones, are kept as they are.
        final List<String> result = new ArrayList<>();
        final String[] strings = strong.split(",");
        for(String item:strings){
            if(item.contains("-")){
                final String[] ss = item.split("-");
                if(TextUtils.isDigitsOnly(ss[0]) && TextUtils.isDigitsOnly(ss[1])){
                    final int start = Integer.parseInt(ss[0]);
                    final int end = Integer.parseInt(ss[1]);
                    for(int i = start;i <= end;i++)
                        result.add(String.valueOf(i));
                }
            }else{
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Removes all spaces, then puts a single space after the leading run of non-digits: "Gen 1:3"
     * becomes "Gen 1:3" and "Gen1:3" becomes "Gen 1:3". A label that starts with a digit, such as
     * a chapter-only "2:3", is returned compact with no space, which is how parseBookDtoList spots
     * a part without a book name.
     */
    public final String formatStrongLabel(String strong) {
        String compact = strong.replace(" ", "");
        final StringBuilder builder = new StringBuilder();
        String alphaText = "";
        final String[] timeTexts = compact.split("");
        int i = 0;
        // String.split("") can yield a leading empty element on some runtimes; skipping it makes
        // index i point at the first real character.
        if (TextUtils.isEmpty(timeTexts[i])) {
            i = 1;
        }
        if (TextUtils.isDigitsOnly(timeTexts[i])) {
            return compact;
        }
        while (i < timeTexts.length && !TextUtils.isEmpty(timeTexts[i]) && !TextUtils.isDigitsOnly(timeTexts[i])) {
            builder.append(timeTexts[i++]);
        }
        String result = "";
        alphaText = builder.toString();
        result += String.format("%s ", alphaText);
        // Removes every occurrence of the name, not only the leading one.
        result += compact.replace(alphaText, "");
        return result;
    }

    /**
     * Runs only when the text has at least two colons, meaning several chapter:verse groups were
     * joined by commas. Items holding a colon start a new ";"-separated reference, and the others
     * are re-joined with ",". "Gen1:1,2,3:4" becomes "Gen1:1,2;3:4".
     */
    public final String normalizeCommas(String text) {
        if(text.split(":").length>2){
            final String[] strings = text.split(",");
            String result = "";
            for(String item:strings){
                if(item.contains(":")){
                    if (!result.isEmpty()) {
                        result += ";";
                    }
                    result = String.format("%s%s", result, item);
                }else{
                    if (!result.isEmpty()) {
                        result += ",";
                    }
                    result = String.format("%s%s", result, item);
                }
            }
            return result;
        }
        return text;
    }

    /**
     * Re-joining the split parts drops leading and trailing semicolons ("a;b;" becomes "a;b") but
     * keeps empty middle parts. Only text without any ";" is passed on to normalizeCommas.
     */
    public final String normalizeSemicolons(String text) {
        if(text.contains(";")){
            final String[] strings = text.split(";");
            String result = "";
            for(String item:strings){
                if (!result.isEmpty()) {
                    result += ";";
                }
                result = String.format("%s%s", result, item);
            }
            return result;
        }
        return normalizeCommas(text);
    }

    /**
     * Numeric form of the shown entry. It starts from a digit-only selection and is moved by the
     * previous and next buttons independently of selectedStrong; showStrongInfo does not change
     * it.
     */
    public int strongNumber;

    public final void applyTextSize() {
        wordText.setTextSize(PersonPre.getOriginalTextSize());
        strongOriginal.setTextSize(PersonPre.getOriginalTextSize());
        // The definition text is kept 2 units smaller than the verse and original-word text.
        originalWordText.setTextSize(PersonPre.getOriginalTextSize()-2);
    }

    public final void showContent(String content) {
        // Collects each distinct "<digits>" code in the whole entry. A non-empty list makes the
        // text pieces go through appendClickableWords, which adds links for the codes.
        final String regex = "(<[0-9]+>)";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(content);
        final List<String> list = new ArrayList<>();
        while(matcher.find()) {
            if(!list.contains(matcher.group()))
                list.add(matcher.group());
        }
        originalWordText.setText("");
        if(content.contains("#")){
            for(String item:TextChangeUtils.strongChange(content)){
                if(item.contains("#")){
                    // Items marked with "#" are verse references. With "#" and "|" removed, a
                    // result without ";" is one reference; otherwise it is several references
                    // shown as separate links.
                    String value = normalizeSemicolons(item.replace("#","").replace("|",""));
                    if(!value.contains(";")){
                        String label = formatStrongLabel(value);
                        SpannableString spannableString = new SpannableString("\t"+label+"\t");
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); //去掉下划线
                                ds.setColor(0xFF2791EF);//设置字体颜色
                            }

                            @Override
                            public void onClick(View widget) {
                                // The formatted label includes the space parseBookDto splits on.
                                showVerseDialog(parseBookDto(label));
                            }
                        },0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originalWordText.append(spannableString);
                        continue;
                    }
                    final String[] bibles = value.split(";");
                    // bibles and bookList come from splitting the same string on ";", so bookIndex
                    // addresses the matching parsed entry.
                    final List<OriginalBookDto> bookList = parseBookDtoList(value);
                    originalWordText.append("\t");
                    for(int bookIndex = 0;bookIndex<bibles.length;bookIndex++){
                        if(bookIndex>0)
                            originalWordText.append(";");
                        final SpannableString spannableString = new SpannableString(formatStrongLabel(bibles[bookIndex]));
                        final int ind = bookIndex;
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); //去掉下划线
                                ds.setColor(0xFF2791EF);//设置字体颜色
                            }
                            @Override
                            public void onClick(View widget) {
                                showVerseDialog(bookList.get(ind));
                            }
                        },0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originalWordText.append(spannableString);
                    }
                    originalWordText.append("\t");
                }else{
                    if(list.isEmpty()){
                        // The code list covers the whole entry, so an item is sent to
                        // appendClickableWords whenever any code exists anywhere in the entry; it
                        // then finds its own codes.
                        originalWordText.append(item);
                    }else{
                        final String temp = item;
                        appendClickableWords(temp,list);
                    }
                }
            }
            originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            //不带井号处理
            if(list.isEmpty()){
                // No references and no codes: the entry is plain text and needs no movement
                // method.
                originalWordText.setText(content);
            }else{
                final String temp = content;
                originalWordText.setText("");
                appendClickableWords(temp,list);
                originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
            }
         }
    }

    /**
     * 显示原词数据
     * @param strong StrongNameDto
     */
    public final void showStrongInfo(StrongNameDto strong) {
        // A null entry leaves the previous title, neighbours and text on screen.
        if(strong == null)
            return;
        strongTitle.setText(strong.getSid());
        // Neighbour buttons are only refreshed for a numeric id. The previous button is hidden
        // below 2, so it never offers 00000. The next button's visibility is not touched here,
        // only its text.
        if(!TextUtils.isEmpty(strong.getSid()) && TextUtils.isDigitsOnly(strong.getSid())) {
            int number = TextUtils.isDigitsOnly(strong.getSid()) ? Integer.parseInt(strong.getSid()) : 0;
            if (number < 2)
                frontWord.setVisibility(View.GONE);
            else {
                frontWord.setVisibility(View.VISIBLE);
                frontWord.setText(padStrongNumber(String.valueOf(number-1)));
            }
            endWord.setText(padStrongNumber(String.valueOf(number+1)));
        }
        if(TextUtils.isEmpty(strong.getUnicode_original()) && TextUtils.isEmpty(strong.getFhl_original()))
             strongOriginal.setText("");
        else{
            // The Unicode form is preferred and the other form is the fallback; newlines become
            // tabs so the form shows on one line.
            String original = String.format("%s",TextUtils.isEmpty(strong.getUnicode_original()) ?
                                                strong.getFhl_original().replace("\n", "\t") : strong.getUnicode_original().replace("\n","\t"));
            strongOriginal.setText(original);
        }
        showContent(strong.getContent());
    }

    /**
     * Shown when the previous or next lookup returns nothing: the title still shows the padded
     * number, so the user can keep stepping, and the panel says the entry does not exist.
     */
    public final void showNotFound() {
        strongTitle.setText(padStrongNumber(String.valueOf(strongNumber)));
        if(strongNumber < 2)
             frontWord.setVisibility(View.GONE);
        else {
            frontWord.setVisibility(View.VISIBLE);
            frontWord.setText(padStrongNumber(String.valueOf(strongNumber - 1)));
        }
        endWord.setText(padStrongNumber(String.valueOf(strongNumber + 1)));
        strongOriginal.setText("");
        originalWordText.setText("该词条不存在");
    }

    /**
     * Kept in a field so the close button's listener can dismiss the current dialog.
     */
    public AlertDialog dialog;

    /**
     * 显示经文内容
     */
    public final void showVerseDialog(OriginalBookDto book){
        // Builds a new dialog on every call; the skin is injected into the inflated view before it
        // is used.
        dialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog).create();
        View mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bible_text, null);
        dialog.setCanceledOnTouchOutside(true); // 设置点击屏幕关闭对话框
        SkinManager.getInstance().injectSkin(mDialogView);
        TextView verseTitle = mDialogView.findViewById(R.id.verse_title);
        ListView mListView = mDialogView.findViewById(R.id.verse_text_list);
        mDialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(mDialogView);
        // The title is looked up in the activity's book-name map by the short name parsed from the
        // reference.
        verseTitle.setText((CharSequence) activity.getBookNames().get(book.getNameMin()));
        // The verses come from the DAO for the book, chapter and verse list of the parsed
        // reference.
        verseAdapter.setList(activity.getOriginalDao().getDialogVerse(book));
        mListView.setAdapter(verseAdapter);
        dialog.show();
    }

    /**
     * 添加可点击文字
     * @param text 文本
     * @param texts 集合
     */
    public final void appendClickableWords(String text,List<String> texts){
        // Each code is replaced by a "%&" placeholder and the text is split on it. The i-th piece
        // is then followed by a space and the i-th code found in this text, without brackets.
        // Example: "see <123> and <45>" with
        // ["<123>","<45>"] gives "see  123 and  45", with 123 and 45 clickable.
        String temp = text;
        // codes keeps duplicates in order of appearance, while replace swaps every occurrence of
        // each distinct code. Each placeholder therefore lines up with one entry of codes.
        final List<String> codes = new ArrayList<>();
        final Matcher codeMatcher = Pattern.compile("(<[0-9]+>)").matcher(text);
        while(codeMatcher.find())
            codes.add(codeMatcher.group());
        for(int i = 0;i<texts.size();i++)
            temp = temp.replace(texts.get(i),"%&");
        // A limit of -1 keeps trailing empty pieces, so n codes always give n+1 pieces and a code
        // at the very end still follows its piece.
        final String[] array = temp.split("%&", -1);
        for(int i = 0;i<array.length;i++){
            originalWordText.append(array[i]);
            if(i<codes.size()){
                originalWordText.append(" ");
                final SpannableString span = new SpannableString(codes.get(i).replace("<","").replace(">",""));
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.e(tag, "onClick: "+span.toString());
                        // Opens the code's page with the number and the current position as
                        // "book&chapter&verse".
                        OriginalPointActivity.start(activity,span.toString(),pagerFragment.getBookNum() + "&" + pagerFragment.getChapterNum() + "&" + pagerFragment.getVerseNum());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(UIUtils.getStyleColor(getContext()));
                    }
                },0,span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalWordText.append(span);
            }
        }
    }

    /**
     * A single handler for the entry panel's buttons, bound by annotation.
     */
    @Event({R.id.relevant_word,R.id.front_word,R.id.end_word,R.id.check_more})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.relevant_word:
                // A key that is not a number leaves number at 0. Any strongNumber other than 0
                // then counts as moved away from the selection.
                int number = 0;
                try {
                    number = Integer.parseInt(selectedStrong);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // When previous or next moved strongNumber away from the selected word, related
                // words are shown for that number with the flag true. Otherwise they are shown for
                // the selected key with the flag false.
                if(strongNumber != number){
                    String chapter =  pagerFragment.getBookNum() + "&"+pagerFragment.getChapterNum() + "&" +pagerFragment.getVerseNum();
                    RelevantActivity.start(getHostActivity(),String.valueOf(strongNumber),chapter,true);
                }else{
                    String chapter =  pagerFragment.getBookNum() + "&"+pagerFragment.getChapterNum() + "&" +pagerFragment.getVerseNum();
                    RelevantActivity.start(getHostActivity(),this.selectedStrong,chapter,false);
                }
                FirebaseUtils utils = new FirebaseUtils(getContext());
                utils.getBundle().putString("from","2");
                utils.doLogEvent("page_original_links");
                break;
            case R.id.front_word:
                // Stepping stops at 0; a missing entry still moves the number and shows the
                // not-found panel.
                if(strongNumber > 0) {
                    strongNumber--;
                    final StrongNameDto strongDto = activity.getOriginalDao().getStrongNameWord(pagerFragment.getBookNum(), String.valueOf(strongNumber));
                    if (strongDto == null) {
                        showNotFound();
                    } else {
                        showStrongInfo(strongDto);
                    }
                }
                break;
            case R.id.end_word:
                // No upper bound; numbers without an entry lead to showNotFound.
                strongNumber++;
                final StrongNameDto strongDto = activity.getOriginalDao().getStrongNameWord(pagerFragment.getBookNum(),String.valueOf(strongNumber));
                if(strongDto == null){
                    showNotFound();
                }else {
                    showStrongInfo(strongDto);
                }
                break;
            case R.id.check_more:

                String url_more;
                // The query flag N depends only on whether the book number is above 39, and the
                // selected key is appended unencoded.
                if(pagerFragment.getBookNum()>39)
                    url_more = "https://bible.fhl.net/new/s.php?N=0&k=" + this.selectedStrong;
                else
                    url_more = "https://bible.fhl.net/new/s.php?N=1&k=" + this.selectedStrong;
                PublicWebActivity.startWithHasDown(getContext(),url_more,false);
                break;
        }
    }

    /**
     * Left-pads a number to five digits: "7" becomes "00007" and "1234" becomes "01234". An empty
     * string or one of five or more characters gives "".
     */
    public final String padStrongNumber(String s) {
        if(s.length()<5){
            switch (s.length()){
                case 1:
                    return "0000"+s;
                case 2:
                    return "000"+s;
                case 3:
                    return "00"+s;
                case 4:
                    return "0"+s;
            }
        }
        return "";
    }

    /**
     * 按保存的位置放置拖动条
     */
    public void updateBarPosition(){
        // Applies the activity's saved bar Y to this page. It uses the same top-pane formula as
        // dragging, and also gives the bar a full-width, 28dp-high, centred layout with a 28dp top
        // margin.
        if(activity == null)
            return;
        barPosition = activity.getSavedScrollY();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(barPosition - moveBar.getHeight() + DensityUtil.dip2px(28)));
        params.setMargins(0,0,0, DensityUtil.dip2px(28));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topContainer.setLayoutParams(params);
        bottomContainer.setLayoutParams(params2);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        params1.setMargins(0,DensityUtil.dip2px(28),0,0);
        moveBar.setLayoutParams(params1);
        moveBar.setY(barPosition);
    }

    /**
     * When the page becomes visible again, it re-applies the shared bar position if another page
     * moved it. A saved value of 1 or less counts as never dragged.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && activity.getSavedScrollY() > 1 && barPosition != activity.getSavedScrollY()){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(activity.getSavedScrollY() - moveBar.getHeight() + DensityUtil.dip2px(28)));
            params.setMargins(0,0,0, DensityUtil.dip2px(28));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            topContainer.setLayoutParams(params);
            bottomContainer.setLayoutParams(params2);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            params1.setMargins(0,DensityUtil.dip2px(28),0,0);
            moveBar.setLayoutParams(params1);
            moveBar.setY(activity.getSavedScrollY());
            barPosition = activity.getSavedScrollY();
        }
    }

    /**
     * Same restore as onHiddenChanged, for a resumed page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(activity.getSavedScrollY() > 1 && barPosition != activity.getSavedScrollY()){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(activity.getSavedScrollY() - moveBar.getHeight() + DensityUtil.dip2px(28)));
            params.setMargins(0,0,0, DensityUtil.dip2px(28));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            topContainer.setLayoutParams(params);
            bottomContainer.setLayoutParams(params2);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(28));
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            params1.setMargins(0,DensityUtil.dip2px(28),0,0);
            moveBar.setLayoutParams(params1);
            moveBar.setY(activity.getSavedScrollY());
            barPosition = activity.getSavedScrollY();
        }
        // A pending search for exactly this verse selects the search text as the key, with index
        // -1 so showWords highlights the first matching word. The result is then cleared so it
        // applies only once.
        if(activity.getSearchResult() != null
                && activity.getSearchResult().getBookId() == pagerFragment.getBookNum()
                && activity.getSearchResult().getChapterId() == pagerFragment.getChapterNum()
                && activity.getSearchResult().getVerseId() == pagerFragment.getVerseNum()){
            this.selectedStrong = activity.getSearchText();
            this.selectedIndex = -1;
            showWords();
            activity.setSearchResult(null);
        }
    }

}
