/*
 * Turns parsed verse pieces (UnderlineEntity and BibleLinkEntity lists) into styled
 * SpannableStringBuilder text, setting size, color, bold or italic spans and attaching click spans
 * taken from the TextClickFactory given to the constructor. Each builder walks its list in order,
 * styles every piece in a small builder of its own so offsets start at zero, then appends that
 * piece to one result. The entity type code picks the branch: 2 adds an annotation, shown either
 * inline in parentheses or as an icon depending on the PersonPre verse-image setting; 3 becomes
 * italic; 4 has its links appended; and 1 can carry an underline click span. Nested content is
 * built either by new instances whose factory forwards to the outer one, or by recursion.
 */
package com.calmenia.biblevip.bibletools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 把经文相关的SSB加工放在这里
 * <p>
 * 需要关于SSB的工具都放在这里好了，全放这里
 */
public class BibleTextSSBTools {
    /**
     * A span set with this flag covers only its own piece's characters and does not grow over text
     * inserted at either edge, so pieces appended later keep their own styling.
     */
    private static final int SSB_FLAG = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * Only buildSpansRecordingRanges writes this field, and it assigns a new list on every call.
     * Each entry has the form "start&end", giving character offsets into that call's result.
     * buildUnderlineSpans and buildStyledSpans keep a local list with the same name instead.
     */
    public List<String> rangeList = new ArrayList<>();
    /**
     * Handed on to nested instances, and to CenterImageSpan when the annotation icon is drawn.
     */
    public Context context;

    /**
     * Source of every click span set in this class; nested instances wrap it, so annotation and
     * link content reuse the same handlers.
     */
    public TextClickFactory clickFactory;

    public BibleTextSSBTools(Context context, TextClickFactory clickFactory) {
        this.context = context;

        this.clickFactory = clickFactory;
    }

    /**
     * 链接头部
     */
    public SpannableStringBuilder buildLinkHeader(String header, String end, List<BibleLinkEntity> links, int textColor, int textSize, boolean showAdd) {
        // Builds header + "(" + link texts joined by ";" + a closing part, all bold in textColor
        // at textSize dp, with each link text clickable through createLinkSpan. Example: header
        // "John", links "3:16" and "{{}}1:1", end empty and showAdd true give "John(3:16;1:1)\n".
        // An empty links list gives header + "()" followed by the end part.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        SpannableStringBuilder headAppend = new SpannableStringBuilder(header + "(");
        headAppend.setSpan(new ForegroundColorSpan(textColor), 0, headAppend.length(), SSB_FLAG);
        headAppend.setSpan(new StyleSpan(Typeface.BOLD), 0, headAppend.length(), SSB_FLAG);
        headAppend.setSpan(new AbsoluteSizeSpan(textSize, true), 0, headAppend.length(), SSB_FLAG);
        spannableString.append(headAppend);

        for (int i = 0; i < links.size(); i++) {
            BibleLinkEntity linkEntity = links.get(i);
            String msg = linkEntity.getMsg();
            // The "{{}}" marker and any parentheses are removed from the message, so the only
            // parentheses shown are the pair this method adds around the list.
            msg = msg.replace("{{}}", "").replace("(", "").replace(")", "");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msg);

            stringBuilder.setSpan(new ForegroundColorSpan(textColor), 0, stringBuilder.length(), SSB_FLAG);
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, stringBuilder.length(), SSB_FLAG);
            stringBuilder.setSpan(new AbsoluteSizeSpan(textSize, true), 0, stringBuilder.length(), SSB_FLAG);

            // The click span covers the whole cleaned message, so every visible character of the
            // link responds to a tap.
            stringBuilder.setSpan(clickFactory.createLinkSpan(linkEntity), 0, msg.length(), SSB_FLAG);

            spannableString.append(stringBuilder);
            // The separator goes only between links, never after the last one.
            if (i + 1 < links.size()) {
                SpannableStringBuilder stringBuilder3 = new SpannableStringBuilder(";");

                stringBuilder3.setSpan(new ForegroundColorSpan(textColor), 0, 1, SSB_FLAG);
                stringBuilder3.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, SSB_FLAG);
                stringBuilder3.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, SSB_FLAG);
                spannableString.append(stringBuilder3);
            }
        }
        String msg2 = "";
        // ")\n" is used only when end is empty and showAdd is set; otherwise end follows ")"
        // directly. With end empty and showAdd false, the result simply closes with ")".
        if (TextUtils.isEmpty(end) && showAdd) {
            msg2 = ")\n";
        } else {
            msg2 = ")" + end;
        }
        SpannableStringBuilder span4 = new SpannableStringBuilder(msg2);
        span4.setSpan(new ForegroundColorSpan(textColor), 0, msg2.length(), SSB_FLAG);
        span4.setSpan(new StyleSpan(Typeface.BOLD), 0, msg2.length(), SSB_FLAG);
        span4.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msg2.length(), SSB_FLAG);
        spannableString.append(span4);

        return spannableString;
    }

    /*
    构建下滑线拼接
     */
    public SpannableStringBuilder buildUnderlineSpans(List<UnderlineEntity> underlineEntities, String from, int textSize, int textColor) {
        // For each entity, the branch for its type builds span; a type 2 entity may also build
        // extend, and the two are appended in that order. Offsets of type 3 pieces go into a local
        // list, and each offset gets one italic span after the loop. Because type 3 children are
        // built by a recursive call, nested type 3 parts are already italic inside the child
        // result.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // This local list hides the field, so this method leaves getRangeList unchanged.
        List<String> rangeList = new ArrayList<>();

        for (int i = 0; i < underlineEntities.size(); i++) {
            UnderlineEntity underlineEntity = underlineEntities.get(i);
            SpannableStringBuilder extend = null;
            SpannableStringBuilder span;
            String spanStr = underlineEntity.getBody();
            // Mutates the caller's entity before any click span is created, so the factory's spans
            // can read where the text came from.
            underlineEntity.setFrom(from);
            if (underlineEntity.getType() == 2) {
                //注解
                if (!PersonPre.getVerseImg()) {
                    // Reached only when the verse-image setting is off. The annotation text in
                    // mStr is parsed again and rendered in parentheses after the body, instead of
                    // as an icon.
                    String extendStr = underlineEntity.getmStr();
                    List<UnderlineEntity> extendLinks = new BibleTextTools().parseUnderlines(extendStr);
                    // The nested instance forwards default, underline and link spans to this
                    // factory. Its createImageSpan returns null, and buildParenthesizedSpans does
                    // not call it.
                    extend = new BibleTextSSBTools(context, new TextClickFactory() {
                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return clickFactory.createDefaultSpan();
                        }

                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                            return clickFactory.createUnderlineSpan(underlineEntity);
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return clickFactory.createLinkSpan(linkEntity);
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    }).buildParenthesizedSpans(extendLinks, textSize, textColor);
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    // The type is 2 in this branch, so this test fails and the body always takes
                    // the default click span.
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                } else {
                    //不支持展开的
                    if (TextUtils.isEmpty(spanStr)) {
                        // An empty body becomes just "IMG", and the image click span covers the
                        // whole placeholder.
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createImageSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        // Example: body "abc" becomes "abcIMG". The default click span covers
                        // offsets 0..3, and the image click span covers 3..6, the three
                        // placeholder characters.
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length() - 3, SSB_FLAG);

                        span.setSpan(clickFactory.createImageSpan(underlineEntity), spanStr.length() - 3, spanStr.length(), SSB_FLAG);

                    }
                    // The icon span is placed over the first "IMG" found in spanStr, so the
                    // annotate icon is drawn in place of those three characters.
                    CenterImageSpan imageSpan = new CenterImageSpan(context, R.mipmap.home_annotate);
                    span.setSpan(imageSpan, spanStr.indexOf("IMG"), spanStr.indexOf("IMG") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Type 3 text that still holds <u> or <m> markup is parsed into child entities and
                // built by a recursive call; otherwise it is styled as plain text. In both cases
                // the outer range below makes the whole piece italic.
                if (underlineEntity.getType() == 3) {
                    if (spanStr.contains("<u>") || spanStr.contains("<m>")) {
                        boolean isMapSub = spanStr.contains("<m>");
                        List<UnderlineEntity> children = new BibleTextTools().parseUnderlines(spanStr);
                        span = buildUnderlineSpans(children, from, textSize, textColor);
                    } else {
                        span = new SpannableStringBuilder(spanStr);
                        int length = spanStr.length();
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    }
                    // The offsets are taken before the append below, so startIndex is where this
                    // piece will begin. extend is set only for type 2, so nothing else lands in
                    // between. Example: with 10 characters already built and a 4-character piece,
                    // "10&14" is recorded.
                    int startIndex = spannableStringBuilder.length();
                    int endIndex = startIndex + span.length();
                    String range = startIndex + "&" + endIndex;
                    rangeList.add(range);

                } else if (underlineEntity.getType() == 4) {
                    Logger.d("test", new Gson().toJson(underlineEntity));
                    // Type 4 shows its body with the default click span, followed directly by the
                    // links parsed from mStr. Those links are italic, clickable and joined by ";",
                    // with no parentheses.
                    SpannableStringBuilder innerText = new BibleTextSSBTools(context, new TextClickFactory() {
                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return clickFactory.createDefaultSpan();
                        }

                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                            return clickFactory.createUnderlineSpan(underlineEntity);
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return clickFactory.createLinkSpan(linkEntity);
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    }).buildLinkSpans(new BibleTextTools().parseLinks(underlineEntity.getmStr()), textSize);
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);
                    SpannableStringBuilder combined = new SpannableStringBuilder();
                    combined.append(span);
                    combined.append(innerText);
                    span = combined;

                } else {
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    // Only type 1 entities, and only while the verse underline-click setting is
                    // on, get the underline click span; every other type reaching here gets the
                    // default one.
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                }

            }

            spannableStringBuilder.append(span);
            // The setting is read again here. extend is non-null only when the type 2 branch found
            // the setting off.
            if (!PersonPre.getVerseImg() && extend != null) {
                spannableStringBuilder.append(extend);
            }

        }

        // Italics are applied only after every piece has been appended, because the recorded
        // offsets refer to the finished builder. Each "start&end" string is split back into its
        // two integers.
        for (String range : rangeList) {
            int start = Integer.parseInt(range.split("&")[0]);
            int end = Integer.parseInt(range.split("&")[1]);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }

        return spannableStringBuilder;

    }

    /*
    构建下滑线拼接
     */
    public SpannableStringBuilder buildSpansRecordingRanges(List<UnderlineEntity> underlineEntities, String from, int textSize, int textColor) {
        // Follows the same branches as buildUnderlineSpans, with two differences. The two
        // preference values are read once up front, so a single call renders consistently. Type 3
        // offsets go into the rangeList field and no italic span is set; the caller reads them
        // through getRangeList and styles them.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        boolean verseImg = PersonPre.getVerseImg();
        boolean verseUnderlinkClick = PersonPre.getVerseUnderlinkClick();
        // Every call assigns a new list to the field; a nested call puts the outer list back
        // afterwards, so getRangeList reflects only the most recent outermost call on this instance.
        rangeList = new ArrayList<>();

        for (int i = 0; i < underlineEntities.size(); i++) {
            UnderlineEntity underlineEntity = underlineEntities.get(i);
            SpannableStringBuilder extend = null;
            SpannableStringBuilder span;
            String spanStr = underlineEntity.getBody();
            underlineEntity.setFrom(from);
            if (underlineEntity.getType() == 2) {
                //注解
                if (!verseImg) {
                    String extendStr = underlineEntity.getmStr();
                    List<UnderlineEntity> extendLinks = new BibleTextTools().parseUnderlines(extendStr);
                    extend = new BibleTextSSBTools(context, new TextClickFactory() {
                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return clickFactory.createDefaultSpan();
                        }

                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                            return clickFactory.createUnderlineSpan(underlineEntity);
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return clickFactory.createLinkSpan(linkEntity);
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    }).buildParenthesizedSpans(extendLinks, textSize, textColor);
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    if (underlineEntity.getType() == 1 && verseUnderlinkClick) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                } else {
                    //不支持展开的
                    if (TextUtils.isEmpty(spanStr)) {
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createImageSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length() - 3, SSB_FLAG);

                        span.setSpan(clickFactory.createImageSpan(underlineEntity), spanStr.length() - 3, spanStr.length(), SSB_FLAG);

                    }
                    CenterImageSpan imageSpan = new CenterImageSpan(context, R.mipmap.home_annotate);
                    span.setSpan(imageSpan, spanStr.indexOf("IMG"), spanStr.indexOf("IMG") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (underlineEntity.getType() == 3) {


                    if (spanStr.contains("<u>") || spanStr.contains("<m>")) {

                        List<UnderlineEntity> children = new BibleTextTools().parseUnderlines(spanStr);


                        // The nested call replaces the rangeList field, so the outer list is put back.
                        List<String> outerRanges = rangeList;
                        span = buildSpansRecordingRanges(children, from, textSize, textColor);
                        // The child's own ranges, which are relative to the child result, are
                        // discarded here. The range recorded below covers the whole child output.
                        rangeList = outerRanges;

                    } else {
                        span = new SpannableStringBuilder(spanStr);
                        int length = spanStr.length();
                        span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    }

                    // Unlike in buildUnderlineSpans, child output built here carries no italic
                    // span, so this recorded range is the only mark of the type 3 piece.
                    int startIndex = spannableStringBuilder.length();
                    int endIndex = startIndex + span.length();
                    String range = startIndex + "&" + endIndex;
                    rangeList.add(range);

                } else if (underlineEntity.getType() == 4) {
                    Logger.d("test", new Gson().toJson(underlineEntity));
                    SpannableStringBuilder innerText = new BibleTextSSBTools(context, new TextClickFactory() {
                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return clickFactory.createDefaultSpan();
                        }

                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                            return clickFactory.createUnderlineSpan(underlineEntity);
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return clickFactory.createLinkSpan(linkEntity);
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    }).buildLinkSpans(new BibleTextTools().parseLinks(underlineEntity.getmStr()), textSize);
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);
                    SpannableStringBuilder combined = new SpannableStringBuilder();
                    combined.append(span);
                    combined.append(innerText);
                    span = combined;

                } else {
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    // Uses the setting captured at the start of the call, so every type 1 piece in
                    // one call is treated alike.
                    if (underlineEntity.getType() == 1 && verseUnderlinkClick) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                }

            }

            spannableStringBuilder.append(span);
            if (!verseImg && extend != null) {
                spannableStringBuilder.append(extend);
            }

        }

        // The returned text has no italic spans. Read getRangeList right after this call, since
        // the next call on this instance replaces the list.
        return spannableStringBuilder;

    }

    /**
     * @param underlineEntities 下滑线线的map格式，表示当前层要处理的
     * @param from              消息来源
     */
    public SpannableStringBuilder buildStyledSpans(List<UnderlineEntity> underlineEntities, String from, int textSize, int textColor) {
        // For type 3 pieces, the first <u>...</u> pair is unwrapped into a clickable section and
        // the text is drawn 2 dp smaller. No NORMAL style span is set. Type 4 falls into the plain
        // branch, so its links are not added. As in buildUnderlineSpans, recorded type 3 ranges
        // become italic at the end.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        List<String> rangeList = new ArrayList<>();


        for (UnderlineEntity underlineEntity : underlineEntities) {
            SpannableStringBuilder extend = null;
            SpannableStringBuilder span;
            String spanStr = underlineEntity.getBody();
            underlineEntity.setFrom(from);
            if (underlineEntity.getType() == 2) {
                //注解
                if (!PersonPre.getVerseImg()) {
                    String extendStr = underlineEntity.getmStr();
                    List<UnderlineEntity> extendLinks = new BibleTextTools().parseUnderlines(extendStr);
                    extend = new BibleTextSSBTools(context, new TextClickFactory() {
                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return clickFactory.createDefaultSpan();
                        }

                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity) {
                            return clickFactory.createUnderlineSpan(underlineEntity);
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return clickFactory.createLinkSpan(linkEntity);
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    }).buildParenthesizedSpans(extendLinks, textSize, textColor);
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                } else {
                    //不支持展开的
                    if (TextUtils.isEmpty(spanStr)) {
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createImageSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        spanStr = spanStr + "IMG";
                        span = new SpannableStringBuilder(spanStr);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length() - 3, SSB_FLAG);

                        span.setSpan(clickFactory.createImageSpan(underlineEntity), spanStr.length() - 3, spanStr.length(), SSB_FLAG);

                    }
                    CenterImageSpan imageSpan = new CenterImageSpan(context, R.mipmap.home_annotate, 0);
                    span.setSpan(imageSpan, spanStr.indexOf("IMG"), spanStr.indexOf("IMG") + 3, SSB_FLAG);
                }
            } else {
                if (underlineEntity.getType() == 3) {
                    //拼接
                    if (spanStr.contains("<u>")) {
                        // A "</u>" must follow the "<u>": if it is missing, indexOf returns -1 and
                        // substring throws StringIndexOutOfBoundsException. Only the first pair is
                        // unwrapped, and any later tags stay as literal text. Example:
                        // "a<u>bc</u>d" gives start "a", center "bc" and end "d", so the text
                        // shown is "abcd" with the click span on 1..3.
                        int startIndex = spanStr.indexOf("<u>");
                        int endIndex = spanStr.indexOf("</u>");
                        String start = spanStr.substring(0, startIndex);

                        String center = spanStr.substring(startIndex + 3, endIndex);
                        String end = spanStr.substring(endIndex + 4);
                        Logger.d("test", end);
                        String allStr = start + center + end;
                        span = new SpannableStringBuilder(allStr);
                        int length = allStr.length();
                        // Type 3 text here is 2 dp smaller than textSize, both with and without
                        // markup.
                        span.setSpan(new AbsoluteSizeSpan(textSize - 2, true), 0, length, SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                        // Overwrites the caller's entity body with the tagged words before the
                        // underline span is created from that entity.
                        underlineEntity.setBody(center);
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), start.length(), start.length() + center.length(), SSB_FLAG);

                        //记录当前span的开始位置
                        int startIndex2 = spannableStringBuilder.length();
                        int endIndex2 = startIndex2 + span.length();
                        String range = startIndex2 + "&" + endIndex2;

                        rangeList.add(range);

                    } else {
                        span = new SpannableStringBuilder(spanStr);
                        int length = spanStr.length();
                        span.setSpan(new AbsoluteSizeSpan(textSize - 2, true), 0, length, SSB_FLAG);
                        span.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                        //记录当前span的开始位置
                        int startIndex2 = spannableStringBuilder.length();
                        int endIndex2 = startIndex2 + span.length();
                        String range = startIndex2 + "&" + endIndex2;

                        rangeList.add(range);
                    }


                } else {
                    // Types 1 and 4, and any other code, land here; only the body is shown.
                    span = new SpannableStringBuilder(spanStr);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spanStr.length(), SSB_FLAG);
                    span.setSpan(new ForegroundColorSpan(textColor), 0, spanStr.length(), SSB_FLAG);
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        span.setSpan(clickFactory.createUnderlineSpan(underlineEntity), 0, spanStr.length(), SSB_FLAG);
                    } else {
                        span.setSpan(clickFactory.createDefaultSpan(), 0, spanStr.length(), SSB_FLAG);

                    }
                }

            }

            spannableStringBuilder.append(span);
            if (!PersonPre.getVerseImg() && extend != null) {
                spannableStringBuilder.append(extend);
            }

        }

        //对记录的范围设置斜体
        for (String range : rangeList) {
            int start = Integer.parseInt(range.split("&")[0]);
            int end = Integer.parseInt(range.split("&")[1]);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        return spannableStringBuilder;
    }


    /**
     * 无下滑线
     */
    public SpannableStringBuilder buildPlainSpans(List<UnderlineEntity> underlineEntities, int textSize, int textColor) {
        // ASCII and full-width parentheses are stripped from every body, and the body is appended
        // for every type but 3 before the type-specific part below. Type 3 parts are italic. Type 4 adds
        // its links separated by ";" with none after the last.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // No click span is set on plain bodies and no bold or NORMAL style is used. Only unwrapped
        // <u> text in type 3 pieces and type 4 links are clickable.
        for (UnderlineEntity underlineEntity : underlineEntities) {
            String text = underlineEntity.getBody();
            // Parentheses are stripped before the <u> search, so the markup indices below point
            // into the cleaned text.
            text = text.replace("(", "").replace(")", "").replace("（", "").replace("）", "");
            SpannableStringBuilder mSpan1 = new SpannableStringBuilder(text);
            mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(), SSB_FLAG);
            mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), SSB_FLAG);
            // For type 3 this first builder is discarded and rebuilt below from the unwrapped
            // text.
            if (underlineEntity.getType() != 3) {
                spannableStringBuilder.append(mSpan1);
            }

            //对<u>
            if (underlineEntity.getType() == 3) {
                if (text.contains("<u>")) {
                    // Needs a "</u>" after the "<u>", as in buildStyledSpans; only the first pair
                    // is unwrapped. Example: "x<u>y</u>z" is shown as "xyz", with the click span
                    // on offset 1..2.
                    int startIndex = text.indexOf("<u>");
                    int endIndex = text.indexOf("</u>");
                    String start = text.substring(0, startIndex);

                    String center = text.substring(startIndex + 3, endIndex);
                    String end = text.substring(endIndex + 4);
                    Logger.d("test", end);
                    String allStr = start + center + end;
                    mSpan1 = new SpannableStringBuilder(allStr);
                    int length = allStr.length();


                    mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    // Mutates the caller's entity, so the underline span is built with only the
                    // tagged words as its body.
                    underlineEntity.setBody(center);
                    mSpan1.setSpan(clickFactory.createUnderlineSpan(underlineEntity), start.length(), start.length() + center.length(), SSB_FLAG);

                    // Italic covers the whole unwrapped piece, including the clickable middle.
                    mSpan1.setSpan(new StyleSpan(Typeface.ITALIC), 0, allStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(mSpan1);

                } else {
                    mSpan1 = new SpannableStringBuilder(text);
                    int length = text.length();


                    mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(mSpan1);
                }
            } else if (underlineEntity.getType() == 4) {
                // The type 4 body was already appended above, and the links follow it with no
                // space. Link messages keep their parentheses, since only "{{}}" is removed from
                // them.
                SpannableStringBuilder linksText = new SpannableStringBuilder();
                List<BibleLinkEntity> links = new BibleTextTools().parseLinks(underlineEntity.getmStr());
                for (int i = 0; i < links.size(); i++) {
                    BibleLinkEntity linkEntity = links.get(i);
                    String msg = linkEntity.getMsg();
                    msg = msg.replace("{{}}", "");

                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msg);
                    stringBuilder.setSpan(new ForegroundColorSpan(textColor), 0, msg.length(), SSB_FLAG);
                    stringBuilder.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msg.length(), SSB_FLAG);
                    stringBuilder.setSpan(clickFactory.createLinkSpan(linkEntity), 0, msg.length(), SSB_FLAG);

                    linksText.append(stringBuilder);
                    if (i + 1 < links.size()) {
                        SpannableStringBuilder separator = new SpannableStringBuilder(";");

                        separator.setSpan(new ForegroundColorSpan(textColor), 0, 1, SSB_FLAG);

                        separator.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, SSB_FLAG);
                        linksText.append(separator);
                    }
                }

                spannableStringBuilder.append(linksText);

            }


        }
        return spannableStringBuilder;
    }

    /**
     * Renders pieces the same way as buildPlainSpans, wrapped in a single "(" and ")" in textColor
     * at textSize; an empty list gives "()". The nested instances above use it for inline
     * annotations.
     */
    public final SpannableStringBuilder buildParenthesizedSpans(List<UnderlineEntity> underlineEntities, int textSize, int textColor) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableStringBuilder start = new SpannableStringBuilder("(");

        start.setSpan(new ForegroundColorSpan(textColor), 0, 1, SSB_FLAG);
        start.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, SSB_FLAG);
        spannableStringBuilder.append(start);

        for (UnderlineEntity underlineEntity : underlineEntities) {
            String text = underlineEntity.getBody();
            // Parentheses are removed from every body so they cannot clash with the outer pair;
            // type 4 link messages below are not cleaned this way.
            text = text.replace("(", "").replace(")", "").replace("（", "").replace("）", "");
            SpannableStringBuilder mSpan1 = new SpannableStringBuilder(text);
            mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(), SSB_FLAG);
            mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), SSB_FLAG);
            if (underlineEntity.getType() != 3) {
                spannableStringBuilder.append(mSpan1);
            }

            //对<u>
            if (underlineEntity.getType() == 3) {
                // Same precondition as above: a "</u>" must follow the "<u>", and only the first
                // pair is unwrapped.
                if (text.contains("<u>")) {
                    int startIndex = text.indexOf("<u>");
                    int endIndex = text.indexOf("</u>");
                    String start2 = text.substring(0, startIndex);

                    String center = text.substring(startIndex + 3, endIndex);
                    String end = text.substring(endIndex + 4);
                    Logger.d("test", end);
                    String allStr = start2 + center + end;
                    mSpan1 = new SpannableStringBuilder(allStr);
                    int length = allStr.length();

                    mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    // Mutates the caller's entity body before the underline span is created.
                    underlineEntity.setBody(center);
                    mSpan1.setSpan(clickFactory.createUnderlineSpan(underlineEntity), start2.length(), start2.length() + center.length(), SSB_FLAG);

                    mSpan1.setSpan(new StyleSpan(Typeface.ITALIC), 0, allStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(mSpan1);

                } else {
                    mSpan1 = new SpannableStringBuilder(text);
                    int length = text.length();

                    mSpan1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new ForegroundColorSpan(textColor), 0, length, SSB_FLAG);
                    mSpan1.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(mSpan1);
                }
            } else if (underlineEntity.getType() == 4) {
                // The links are appended directly after the type 4 body and joined by ";" with
                // none after the last. They take textColor and textSize but no italic.
                SpannableStringBuilder linksText = new SpannableStringBuilder();
                List<BibleLinkEntity> links = new BibleTextTools().parseLinks(underlineEntity.getmStr());
                for (int i = 0; i < links.size(); i++) {
                    BibleLinkEntity linkEntity = links.get(i);
                    String msg = linkEntity.getMsg();
                    msg = msg.replace("{{}}", "");

                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msg);
                    stringBuilder.setSpan(new ForegroundColorSpan(textColor), 0, msg.length(), SSB_FLAG);
                    stringBuilder.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msg.length(), SSB_FLAG);
                    stringBuilder.setSpan(clickFactory.createLinkSpan(linkEntity), 0, msg.length(), SSB_FLAG);

                    linksText.append(stringBuilder);
                    if (i + 1 < links.size()) {
                        SpannableStringBuilder separator = new SpannableStringBuilder(";");

                        separator.setSpan(new ForegroundColorSpan(textColor), 0, 1, SSB_FLAG);

                        separator.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, SSB_FLAG);
                        linksText.append(separator);
                    }
                }
                spannableStringBuilder.append(linksText);

            }


        }
        // The closing parenthesis is appended even when the list is empty.
        SpannableStringBuilder end = new SpannableStringBuilder(")");

        end.setSpan(new ForegroundColorSpan(textColor), 0, 1, SSB_FLAG);
        end.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, SSB_FLAG);
        spannableStringBuilder.append(end);
        return spannableStringBuilder;
    }

    /**
     * Returns the live field, not a copy. Until buildSpansRecordingRanges runs, it is the empty
     * list created with the instance.
     */
    public List<String> getRangeList() {
        return rangeList;
    }

    /**
     * Renders each link italic and clickable, joined by ";" with none after the last, and sets no
     * color span. The size is converted to pixels by DensityUtil.dip2px and passed with dip=false,
     * which gives the same size as the dp-based AbsoluteSizeSpan used elsewhere. An empty list
     * gives empty text.
     */
    public SpannableStringBuilder buildLinkSpans(List<BibleLinkEntity> links, int textSize) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < links.size(); i++) {
            BibleLinkEntity linkEntity = links.get(i);
            String msg = linkEntity.getMsg();
            msg = msg.replace("{{}}", "");
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            spannableString.setSpan(clickFactory.createLinkSpan(linkEntity), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
            if (i + 1 < links.size()) {
                SpannableString separator = new SpannableString(";");
                separator.setSpan(new StyleSpan(Typeface.ITALIC), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                separator.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(separator);
            }
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(stringBuilder);
        return spannableString;
    }

    /**
     * 加粗
     */
    public SpannableStringBuilder buildBoldSpan(String fromStr, int textColor, int textSize) {
        // Makes the whole string bold, in textColor, at textSize dp.
        SpannableStringBuilder span1 = new SpannableStringBuilder(fromStr);

        span1.setSpan(new ForegroundColorSpan(textColor), 0, fromStr.length(), SSB_FLAG);
        span1.setSpan(new StyleSpan(Typeface.BOLD), 0, fromStr.length(), SSB_FLAG);
        span1.setSpan(new AbsoluteSizeSpan(textSize, true), 0, fromStr.length(), SSB_FLAG);
        return span1;
    }

    /**
     * 所有的类型都是斜体
     * 所有的括号都是圆括号
     * 所有的都是 ; 分割
     */
    public SpannableStringBuilder buildParenthesizedLinks(List<BibleLinkEntity> links, int textSize) {
        // Renders links as buildLinkSpans does, then wraps them in "(" and ")", which are italic
        // and the same size but not clickable. An empty list gives "()".
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < links.size(); i++) {
            BibleLinkEntity linkEntity = links.get(i);
            String msg = linkEntity.getMsg();
            msg = msg.replace("{{}}", "");
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            spannableString.setSpan(clickFactory.createLinkSpan(linkEntity), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
            if (i + 1 < links.size()) {
                SpannableString separator = new SpannableString(";");
                separator.setSpan(new StyleSpan(Typeface.ITALIC), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                separator.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, separator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(separator);
            }
        }
        SpannableString start = new SpannableString("(");
        start.setSpan(new StyleSpan(Typeface.ITALIC), 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString end = new SpannableString(")");
        end.setSpan(new StyleSpan(Typeface.ITALIC), 0, end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        end.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize), false), 0, end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(start);
        spannableString.append(stringBuilder);
        spannableString.append(end);
        return spannableString;
    }

    /**
     * 做一个特殊的标题，字号按后半部分的长度缩放
     * 大文本
     */
    public SpannableStringBuilder buildScaledTitle(String fromStr, String from, int textSize, int textColor) {
        // The size is chosen from the length of from and applied to the whole concatenation.
        // Example with textSize 20: real starts at 40. One or two characters give (int)(40 / 2.5)
        // = 16, and three give 40 / 3 = 13 by integer division. Any other length, including zero,
        // keeps 40.
        String allStr = fromStr + from;
        SpannableStringBuilder span1;
        int real = textSize * 2;
        if (from.length() == 1 || from.length() == 2) {
            real = (int) (real / 2.5);
        } else if (from.length() == 3) {
            real = real / 3;
        }
        span1 = new SpannableStringBuilder(allStr);
        span1.setSpan(new AbsoluteSizeSpan(real, true), 0, allStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span1.setSpan(new ForegroundColorSpan(textColor), 0, allStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span1;
    }

    /**
     * Supplies the click behavior for every piece. createDefaultSpan covers ordinary bodies;
     * createUnderlineSpan covers type 1 bodies and unwrapped <u> text; createLinkSpan covers each
     * link message; createImageSpan covers the annotation icon placeholder.
     */
    public interface TextClickFactory {
        ClickableSpan createDefaultSpan();

        ClickableSpan createUnderlineSpan(UnderlineEntity underlineEntity);

        ClickableSpan createLinkSpan(BibleLinkEntity linkEntity);

        ClickableSpan createImageSpan(UnderlineEntity underlineEntity);
    }


}
