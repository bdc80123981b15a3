/*
 * Shows one dictionary entry fetched from OriginalDao by book number and strong id, and lets the
 * user step to neighbouring numbers, follow links inside the entry and open verse popups.
 * initWidget reads the intent extras, loads simMap and calls showStrongEntry. Every button and
 * link span then leads back to showStrongEntry or showNotFound, which rebuild the header from
 * currIndex. renderContent turns the entry text into spans: "<digits>" tags become links to other
 * entries through appendClickableStrongs, and "#"-marked pieces become verse references. Those
 * references are reshaped by normalizeSeparators and formatStrongTitle, and a click parses them
 * into OriginalBookDto objects for showVerseDialog. currIndex is the shared position, so callers
 * change it before the lookup and header refresh that read it.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.VerseOriginalAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.StrongNameDto;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

///经文原文单词
@ContentView(R.layout.activity_original_point)
public class OriginalPointActivity extends BaseBibleActivity {

    @ViewInject(R.id.strong_title)
    public TextView strongTitle;
    @ViewInject(R.id.original_word_text)
    public TextView originalWordText;
    @ViewInject(R.id.strong_original)
    public TextView strongOriginal;
    /**
     * frontWord and endWord both show the zero-padded neighbouring numbers and act as the previous
     * and next buttons.
     */
    @ViewInject(R.id.front_word)
    public TextView frontWord;
    @ViewInject(R.id.end_word)
    public TextView endWord;

    /**
     * Extra keys written by start() and read back in initWidget.
     */
    public static String extraBookInfoKey = "extraBookInfo";
    public static String extraStrongIdKey = "extraStrongId";
    /**
     * An "&"-separated string. Only its first field is used, and every lookup parses it as an
     * integer book number, so a non-numeric first field throws.
     */
    public String bookInfo;
    public String strongId;
    /**
     * The numeric form of strongId, moved by the previous and next buttons. It stays 0 when
     * strongId is not all digits.
     */
    public int currIndex;
    public OriginalDao originalDao;
    public Gson gson;

    public AlertDialog alertDialog;
    /**
     * Maps a book's nameMin to the title shown in the verse dialog. It is empty when the stored
     * JSON cannot be parsed.
     */
    public Map<String,String> simMap;
    public VerseOriginalAdapter verseOriginalAdapter;
    /**
     * Gson needs this reflective type to build a Map<String,String> instead of a raw map.
     */
    public Type mapType=new TypeToken<Map<String, String>>() {}.getType();
    /**
     * The activity is opened for a result under request code 1029, the same code onActivityResult
     * forwards.
     */
    public static void start(Activity from, String strongId,String bookInfo){
        Intent intent=new Intent(from,OriginalPointActivity.class);
        intent.putExtra(extraBookInfoKey,bookInfo);
        intent.putExtra(extraStrongIdKey,strongId);
        from.startActivityForResult(intent,1029);
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson=new Gson();
        originalDao=new OriginalDao();
        bookInfo=getIntent().getStringExtra(extraBookInfoKey);
        strongId=getIntent().getStringExtra(extraStrongIdKey);
        Log.e("com.biblevip.tag", "initWidget: "+strongId );
        // A letter-prefixed id keeps currIndex at 0, so stepping then starts from 0 while the
        // first entry shown is the prefixed one.
        if(TextUtils.isDigitsOnly(strongId)){
            currIndex=Integer.parseInt(strongId);
        }
        FirebaseUtils firebaseUtils=new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_original_number");
        verseOriginalAdapter=new VerseOriginalAdapter(this);
        try{
            // Any parse failure falls back to an empty map, so showVerseDialog can still look up
            // titles.
            simMap=gson.fromJson(PersonPre.getOriginalSim(),mapType);
        }catch (Exception e){
            simMap=new HashMap<>();
            e.printStackTrace();
        }
        // If no entry is found, showStrongEntry returns at once and the views keep their layout
        // defaults.
        showStrongEntry(originalDao.getStrongNameWord(Integer.parseInt(bookInfo.split("&")[0]),strongId));
    }

    @Event(value = {R.id.activity_back,R.id.relevant_word,R.id.end_word,R.id.front_word,R.id.check_more})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.relevant_word:
                try{
                    Integer.parseInt(strongId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Passes currIndex rather than strongId, so after stepping the related-words
                // screen follows the number now shown.
                RelevantActivity.start(this,String.valueOf(currIndex),bookInfo,true);
                FirebaseUtils utils=new FirebaseUtils(mContext);
                utils.getBundle().putString("from","1");
                utils.doLogEvent("page_original_links");
            break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.front_word:
                // At 0 the button does nothing, so the index never goes negative.
                if(currIndex>0){
                    currIndex--;
                    Log.e("com.biblevip.tag", "onClick: "+currIndex );
                    StrongNameDto strongNameDto=originalDao.getStrongNameWord(Integer.parseInt(bookInfo.split("&")[0]),String.valueOf(currIndex));
                    if(strongNameDto==null){
                        // Returns early; the not-found view has already refreshed both neighbour
                        // buttons from the new currIndex.
                        showNotFound();
                        return;
                    }
                    else {
                        showStrongEntry(strongNameDto);
                    }
                }
                break;
            case R.id.end_word:
                // There is no upper bound. Stepping past the last number shows the not-found view,
                // from which the user can step back.
                currIndex++;
                Log.e("com.biblevip.tag", "onClick: "+currIndex );
                StrongNameDto strongNameDto=originalDao.getStrongNameWord(Integer.parseInt(bookInfo.split("&")[0]),String.valueOf(currIndex));
                if(strongNameDto==null){
                    showNotFound();
                }else {
                    showStrongEntry(strongNameDto);
                }
                break;
            case R.id.check_more:
                // The web query flag depends on whether the book number is above 39. The page is
                // keyed by the original strongId, not by currIndex.
                if(Integer.parseInt(bookInfo.split("&")[0])>39)
                    PublicWebActivity.startWithHasDown(this,"https://bible.fhl.net/new/s.php?N=0&k="+strongId,false);
                else {
                    PublicWebActivity.startWithHasDown(this,"https://bible.fhl.net/new/s.php?N=1&k="+strongId,false);
                }
                break;
        }
    }
    /**
     * Pairs the text pieces with the tags by position. Piece i is followed by the link for the
     * i-th tag found in this text. strongList holds each tag only once, in first-seen order. The
     * text must not already contain "%&", or it would split in extra places.
     */
    public final void appendClickableStrongs(String content, List<String> strongList) {
        //先用占位符替换编号标记，再按占位符切分，依次插入可点击的编号
        List<String> tags=new ArrayList<>();
        // Collects every tag occurrence, repeats included, in text order. For "a<12>b<7>c<12>"
        // this gives [<12>,<7>,<12>], while strongList holds [<12>,<7>].
        Matcher tagMatcher=Pattern.compile("(<[0-9]+>)").matcher(content);
        while (tagMatcher.find()){
            tags.add(tagMatcher.group());
        }
        for (int i = 0; i < strongList.size(); i++) {
            content=content.replace(strongList.get(i),"%&");
        }
        // The limit -1 keeps trailing empty pieces. In the example the content becomes "a%&b%&c%&"
        // and splits into ["a","b","c",""], one piece more than there are tags.
        String[] texts=content.split("%&",-1);
        for (int i = 0; i < texts.length; i++) {
            originalWordText.append(texts[i]);
            // Every piece but the last is followed by a link, giving a 12 b 7 c 12 with the final
            // empty piece.
            if(i<tags.size()){
                String tag=tags.get(i).replace("<","");
                tag=tag.replace(">","");
                SpannableString spannableString = new SpannableString(tag);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // A tapped link loads that number's entry but leaves currIndex as it was,
                        // so the previous and next buttons still count from the earlier number.
                        Log.e("com.biblevip.tag", "onClick: "+spannableString.toString() );
                        StrongNameDto strongNameDto=originalDao.getStrongNameWord(Integer.parseInt(bookInfo.split("&")[0]),spannableString.toString());
                        if(strongNameDto==null){
                            showNotFound();
                        }else {
                            showStrongEntry(strongNameDto);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(UIUtils.getStyleColor(OriginalPointActivity.this));
                        // The colour comes from the dark-mode colour or from the user's style
                        // colour resource "bible_color_<style>". It is recomputed each time the
                        // span draws, so theme changes apply on redraw.
                        ds.setColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark :UIUtils.getColorId(mContext,"bible_color_" + PersonPre.getStyleColor()) ));
                    }
                },0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalWordText.append(spannableString);
            }
        }
    }

    /**
     * Inserts a space between a leading non-digit book name and the rest. For example, "Gen1:3"
     * becomes "Gen 1:3". Ids that start with a digit come back unchanged apart from the removed
     * spaces.
     */
    public final String formatStrongTitle(String strong_id){
        strong_id=strong_id.replace(" ","");
        // Depending on the Java version, split("") may produce a leading empty element; onIndex
        // skips it so s[onIndex] is always the first character.
        String []s=strong_id.split("");
        int onIndex=0;
        if(TextUtils.isEmpty(s[0])){
            onIndex=1;
        }
        if(TextUtils.isDigitsOnly(s[onIndex])){
            //全部是数字结构0000
            return strong_id;
        }else
        {
            //开头几位是字母
            String title="";
            // Gathers characters until the first digit. Punctuation counts as non-digit, so
            // "Gen:1" would give "Gen:" as the name.
            while (onIndex<s.length&&!TextUtils.isEmpty(s[onIndex])&&!TextUtils.isDigitsOnly(s[onIndex])){
                title=String.format("%s%s",title,s[onIndex]);
                onIndex++;
            }
            // replace removes every copy of the name, not only the first, before the space and
            // remainder are joined.
            title=(title+" "+strong_id.replace(title,"")).trim();
            return title;
        }
    }

    /**
     * Only applies when the text has at least two colons. Comma pieces that contain a colon start
     * a new reference with ";", and bare numbers stay attached with ",".
     */
    public final String normalizeVerseRefs(String strong_id){
        if(strong_id.split(":").length>2){
            //多于一个冒号：带冒号的段之间用分号，其余用逗号
            String[] articals = strong_id.split(",");
            String text="";
            // For example, "Gen 1:2,3,2:4" splits into "Gen 1:2", "3" and "2:4" and is rebuilt as
            // "Gen 1:2,3;2:4".
            for (String artical : articals) {
                if(artical.contains(":")){
                    if(!text.isEmpty())
                        text+=";";
                    text=String.format("%s%s",text,artical);
                }else {
                    if(!text.isEmpty())
                        text+=",";
                    text=String.format("%s%s",text,artical);
                }
            }
            return text;
        }else {
            return strong_id;
        }
    }


    /**
     * Rejoining after split(";") drops leading and trailing semicolons but keeps empty pieces
     * inside. For example, ";a;;b;" becomes "a;;b". Text without ";" is passed to
     * normalizeVerseRefs instead.
     */
    public final String normalizeSeparators(String strongId){
        if(strongId.contains(";")){
            //有分号，按分号重新拼接
            String[] articals = strongId.split(";");
            String text="";
            for (String artical : articals) {
                if(!text.isEmpty())
                    text+=";";
                text=String.format("%s%s",text,artical);
            }
            return text;
        }else {
            //没有分号
            return normalizeVerseRefs(strongId) ;
        }
    }

    /**
     * Pads to five digits, so 7 becomes "00007". Empty strings and strings of five or more
     * characters pass through unchanged.
     */
    public final String padStrongNumber(String sidString){
        if(sidString.length()<5){
            //小于5位，高位补0
            switch (sidString.length()){
                case 1:
                    sidString = "0000"+sidString;
                    break;
                case 2:
                    sidString = "000"+sidString;
                    break;
                case 3:
                    sidString = "00"+sidString;
                    break;
                case 4:
                    sidString = "0"+sidString;
                    break;
            }
        }
        return sidString;
    }

    /**
     * The text view is rebuilt from scratch each time, so a new entry never inherits spans from
     * the previous one.
     */
    public final void renderContent(String original){
        Pattern pattern= Pattern.compile("(<[0-9]+>)");
        Matcher matcher=pattern.matcher(original);
        List<String> strongList=new ArrayList<>();
        // Keeps each tag once so that appendClickableStrongs replaces each one a single time.
        while (matcher.find()){
            if(!strongList.contains(matcher.group())){
                strongList.add(matcher.group());
            }
        }
        originalWordText.setText("");
        // Only "#" text goes through TextChangeUtils.strongChange. Pieces it returns without "#"
        // are handled like plain entry text.
        if(original.contains("#")) {
            List<String> contents= TextChangeUtils.strongChange(original);
            for (String content : contents) {
                if(content.contains("#")){
                    // The "#" and "|" markers are removed before normalising, so they appear
                    // neither in the link text nor in the parsed reference.
                    content = content.replace("#", "");
                    content = content.replace("|", "");
                    content = normalizeSeparators(content);
                    if (content.contains(";")) {
                        String[] articals = content.split(";");
                        // Both arrays come from splitting the same string on ";", so index i in
                        // articals matches index i in articalList.
                        List<OriginalBookDto> articalList = parseBookDtoList(content);
                        originalWordText.append("\t");
                        SpannableString spannableString;
                        for (int i = 0; i < articals.length; i++) {
                            if(i>0)
                                originalWordText.append(";");
                            // The displayed text gets the name/number space added, but the click
                            // uses the DTO parsed from the unformatted piece.
                            spannableString = new SpannableString(formatStrongTitle(articals[i]));
                            // A final copy of the loop counter is needed so each span opens its
                            // own reference.
                            final int index = i;
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    showVerseDialog(articalList.get(index));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    // Reference links use a fixed colour rather than the theme
                                    // colour used for number links.
                                    ds.setColor(0xFF2791EF);
                                }
                            }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            originalWordText.append(spannableString);
                        }
                        originalWordText.append("\t");
                    } else {
                        String finalContent = formatStrongTitle(content);
                        SpannableString spannableString = new SpannableString("\t" + finalContent + "\t");
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Parses the formatted title on click, so "Gen1:3" reaches
                                // parseBookDto as "Gen 1:3" and takes its space branch.
                                OriginalBookDto originalBookDto = parseBookDto(finalContent);
                                showVerseDialog(originalBookDto);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(0xFF2791EF);
                            }
                        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originalWordText.append(spannableString);
                    }
                }else {
                    // With no tags in the entry, the piece is appended as plain text.
                    if(strongList.isEmpty()){
                        originalWordText.append(content);
                    }else {
                        appendClickableStrongs(content,strongList);
                    }
                }
            }
            // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
            originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            if(strongList.isEmpty()){
                originalWordText.setText(original);
            }else {
                originalWordText.setText("");
                appendClickableStrongs(original,strongList);
                originalWordText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    /**
     * Keeps the header and neighbour buttons in step with currIndex even when nothing was found,
     * so the user can move on. The stale original word is cleared.
     */
    public final void showNotFound(){
        String strId = padStrongNumber(String.valueOf(currIndex));
        strongTitle.setText(strId);
        // Hides the previous button at 0, the same bound the front_word handler enforces.
        if(currIndex<1){
            frontWord.setVisibility(View.GONE);
        }else {
            frontWord.setVisibility(View.VISIBLE);
            frontWord.setText(padStrongNumber(String.valueOf(currIndex-1)));
        }
        endWord.setText(padStrongNumber(String.valueOf(currIndex+1)));
        strongOriginal.setText("");
        originalWordText.setText("该词条不存在");
    }

    /**
     * The title comes from the entry's own sid, while the neighbour labels come from currIndex.
     */
    public final void showStrongEntry(StrongNameDto strongNameDto){
        if(strongNameDto==null){
            return;
        }
        if(currIndex>0){
            frontWord.setText(padStrongNumber(String.valueOf(currIndex-1)));
            frontWord.setVisibility(View.VISIBLE);
        }else {
            frontWord.setVisibility(View.GONE);
        }
        endWord.setText(padStrongNumber(String.valueOf(currIndex+1)));
        strongTitle.setText(strongNameDto.getSid());
        // Prefers the unicode form and falls back to the fhl form. Newlines become tabs so the
        // text stays on one line inside the parentheses.
        if(!TextUtils.isEmpty(strongNameDto.getUnicode_original())||!TextUtils.isEmpty(strongNameDto.getFhl_original())){
            String originString = String.format("(%s)",(TextUtils.isEmpty(strongNameDto.getUnicode_original())?strongNameDto.getFhl_original():strongNameDto.getUnicode_original()).replace("\n", "\t"));
            strongOriginal.setText(originString);
        }else {
            strongOriginal.setText("");
        }
        renderContent(strongNameDto.getContent());
    }
    /**
     * Handles a single reference. For "Gen 1:3-5" the result has nameMin "Gen", chapter "1" and
     * verses [3,4,5]. Text without a space is taken whole as the name, with chapter "1" and no
     * verses.
     */
    public final OriginalBookDto parseBookDto(String content){
        OriginalBookDto bookDto=new OriginalBookDto();
        if (content.contains(" ")) {
            //带有空格,说明只有一个单独文章,有冒号，无冒号
            bookDto.setNameMin(content.split(" ")[0]);
            if (!content.contains(":")) {
                //没有冒号，一定是一整章
                bookDto.setChapterId(content.split(" ")[1]);
                bookDto.setVerseId( new ArrayList<>());
            } else {
                //有冒号
                bookDto.setChapterId(content.split(" ")[1].split(":")[0]);
                bookDto.setVerseId(expandVerseIds(content.split(" ")[1].split(":")[1]));
            }
        }else {
            //不带空格，全拼，有冒号，无冒号
            bookDto.setNameMin(content);
            bookDto.setChapterId("1");
            bookDto.setVerseId( new ArrayList<>());
        }
        return bookDto;
    }
    /**
     * Builds one DTO per ";" piece, in order, so the result lines up with the split used in
     * renderContent.
     */
    public final List<OriginalBookDto> parseBookDtoList(String content){
        List<OriginalBookDto> articalList = new ArrayList<>();
        String[] articals = content.split(";");
        for (String artical : articals) {
            String ref = artical.trim();
            OriginalBookDto bookDto=new OriginalBookDto();
            if (ref.contains(" ")) {
                //带有空格,说明只有一个单独文章,有冒号，无冒号
                bookDto.setNameMin(ref.split(" ")[0]);
                if (!ref.contains(":")) {
                    //没有冒号，一定是一整章
                    bookDto.setChapterId(ref.split(" ")[1]);
                    bookDto.setVerseId( new ArrayList<>());
                } else {
                    //有冒号
                    bookDto.setChapterId(ref.split(" ")[1].split(":")[0]);
                    // Only this branch catches verse-parse failures; there the verse list is left
                    // unset and the DTO is still added.
                    try {
                        bookDto.setVerseId(expandVerseIds(ref.split(" ")[1].split(":")[1]));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else {
                // A piece starting with a digit takes the previous piece's book name. For example,
                // in "Gen 1:2;3:4" the second piece becomes Gen chapter 3, verse [4]. A first
                // piece that starts with a digit instead falls to the branch below with an empty
                // name.
                if(!articalList.isEmpty()&& TextUtils.isDigitsOnly(String.valueOf(ref.charAt(0)))){
                    //不带空格，但是开头数字，说明没有书名，取上一个书名
                    //有冒号，无冒号
                    bookDto.setNameMin(articalList.get(articalList.size()-1).getNameMin());
                    if (!ref.contains(":")) {
                        //没有冒号，一定是一整章
                        bookDto.setChapterId(ref);
                        bookDto.setVerseId( new ArrayList<>());
                    } else {
                        //有冒号
                        bookDto.setChapterId(ref.split(":")[0]);
                        bookDto.setVerseId(expandVerseIds(ref.split(":")[1]));
                    }
                }else {
                    //不带空格，全拼，有冒号，无冒号
                    String bookNamePinyin = "";
                    boolean startDigit=false;
                    // Once the first digit is seen every later character is skipped, so the name
                    // is only the leading non-digit run, as in "Gen" from "Gen3:4".
                    for (int j = 0; j < ref.length(); j++) {
                        if (!startDigit && !TextUtils.isDigitsOnly(String.valueOf(ref.charAt(j)))) {
                            bookNamePinyin = bookNamePinyin + ref.charAt(j);
                        } else {
                            startDigit = true;
                        }
                    }
                    bookDto.setNameMin(bookNamePinyin);
                    //剩余部分
                    ref=ref.replace(bookNamePinyin,"");
                    if (!ref.contains(":")) {
                        //没有冒号，一定是一整章
                        bookDto.setChapterId(ref);
                        bookDto.setVerseId( new ArrayList<>());
                    } else {
                        //有冒号
                        bookDto.setChapterId(ref.split(":")[0]);
                        bookDto.setVerseId(expandVerseIds(ref.split(":")[1]));
                    }
                }
            }
            articalList.add(bookDto);
        }
        return articalList;
    }
    /**
     * Expands comma lists and dash ranges. For example, "3-5,8" gives [3,4,5,8]. Single items are
     * kept as written without checking them.
     */
    public final List<String> expandVerseIds(String startEnd) {
        List<String> idList=new ArrayList<>();
        String[] nums = startEnd.split(",");
        for (String num : nums) {
            if (num.contains("-")) {
                String[] sub = num.split("-");
                // A reversed range such as "5-3" adds nothing, and a non-numeric end throws
                // NumberFormatException.
                for (int i = Integer.parseInt(sub[0]); i <= Integer.parseInt(sub[1]); i++) {
                    idList.add(String.valueOf(i));
                }
            } else {
                idList.add(num);
            }
        }
        return idList;
    }
    public final void showVerseDialog(OriginalBookDto originalBookDto){
        // Shows the tip but still builds the dialog, which then has an empty-name lookup.
        if(TextUtils.isEmpty(originalBookDto.getNameMin())){
            showTipsText("内置数据错误，请提交反馈");
        }
        // Each call creates a new dialog and stores it in the field, and the close button
        // dismisses whatever the field holds at that time.
        alertDialog= new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View dialogView=LayoutInflater.from(this).inflate(R.layout.dialog_bible_text,null);
        // The skin is injected before the dialog is shown so it opens already themed.
        SkinManager.getInstance().injectSkin(dialogView);
        alertDialog.setCanceledOnTouchOutside(true);
        TextView titleText=dialogView.findViewById(R.id.verse_title);
        ListView listView=dialogView.findViewById(R.id.verse_text_list);
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        // The title is looked up in simMap by the book name. A name missing from the map gives no
        // title text.
        titleText.setText(simMap.get(originalBookDto.getNameMin()));
        // One adapter is shared by every dialog, so setList replaces the verses of any earlier
        // dialog.
        verseOriginalAdapter.setList(originalDao.getDialogVerse(originalBookDto));
        listView.setAdapter(verseOriginalAdapter);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result coming back under request code 1029 with data is handed straight to the
        // activity that opened this one, which start() also calls with 1029, and this screen
        // closes.
        if(requestCode ==1029&&data!=null){
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
