/*
 * Turns parsed verse fragments into styled, clickable SpannableStringBuilder text and places that
 * text in a TextView or in RecyclerView rows. Each build method walks one verse's fragment list
 * and switches on each fragment's f value: 2, 3 and 4 are heading-style kinds, and other values
 * are body text. Each fragment's text goes to a fresh BibleTextSSBTools, whose click factory
 * routes taps through ssbClick back into this class and on to the BibleClickListener. Highlight,
 * mark and bold spans are then laid over the body part. Fields carry state between calls: lastVid
 * decides whether a verse number is emitted again, longPressing changes the meaning of the next
 * verse tap, and collectedKeys gathers range keys. Sizes, colours and the key prefix come from
 * PersonPre and the setters, so they must be set before a build for it to use them.
 */
package com.calmenia.biblevip.bibletools;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.readmode.CustomMethod;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.utils.LibPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * desc :   圣经UI工具类：构建经文的SpannableStringBuilder并绑定到视图
 */
public class BibleUiTools {

    /**
     * Supplies resources for colours and strings, and acts as the context for each
     * BibleTextSSBTools, the underline dialog, the RecyclerView adapter and its layout manager.
     */
    public HttpBaseActivity activity;
    /**
     * Parses fragment text into underline entities and link entities; every build method and
     * showUnderlineDialog share this one instance.
     */
    public BibleTextTools textTools;
    /**
     * Creates the ClickableSpan objects that the click factories return; each span wraps a
     * callback into this class.
     */
    public BibleTextSSBClick ssbClick;
    /**
     * Receives verse, underline and link taps. Most click callbacks read this field at tap time
     * rather than at build time, so replacing it also redirects spans that were already built.
     */
    public BibleClickListener clickListener;

    /**
     * Body size handed to BibleTextSSBTools. Headings use textSize + 2 and small f 4 fragments use
     * textSize - 5; bindRecyclerView also applies it as the TextView text size.
     */
    public int textSize;
    /**
     * Size of the verse number in most builders and in getNumberSpan; buildVerseSpans draws its
     * number with textSize instead.
     */
    public int verseNumSize;
    /**
     * Read only in bindRecyclerView; null there means the platform default typeface is used.
     */
    public Typeface typeface;

    /**
     * Keys of verses drawn in the select colour. An entry may use the '&' form from buildSpanKey
     * or the '%' form from buildAltSpanKey, because the builders test both forms.
     */
    public List<String> markedKeys = new ArrayList<>();
    /**
     * Prefix of the '&' keys used for the highlight lookup, the mark check and the readKey passed
     * to verse callbacks.
     */
    public String bibleVersion;
    /**
     * Queried with the '&' key to decide whether a body fragment gets the background highlight
     * colour.
     */
    public HighLightDao highLightDao;
    /**
     * Source of the text direction values read by bindTextView and bindRecyclerView.
     */
    public BibleV2TextDBTools dbTools;
    /**
     * Set to true by the long-click listener in bindTextView and reset to false by every
     * onVerseClick callback, so it only affects the next verse tap.
     */
    public boolean longPressing;

    /**
     * Verse id whose number was last emitted. A number is appended only when the current vid
     * differs from it, and the value persists across calls: building the same verse twice in a row
     * yields its number only the first time.
     */
    public String lastVid = "";
    /**
     * Range keys collected from BibleTextSSBTools.getRangeList. buildCollectSpans adds to the
     * current list, while buildVerseSpans first replaces it with a new one.
     */
    public List<String> collectedKeys = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param activity 上下文
     * @param version  圣经版本
     */
    public BibleUiTools(HttpBaseActivity activity, String version) {
        this.activity = activity;
        this.bibleVersion = version;
        // Easy-read mode switches both sizes to the simple-mode preferences. Both sizes are read
        // only here, so a later preference change needs setVerseNumSize or setTextSize before it
        // takes effect.
        this.verseNumSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        this.textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        this.highLightDao = new HighLightDao();
        this.textTools = new BibleTextTools();
        this.ssbClick = new BibleTextSSBClick();
        // dbTools stays bound to the version given here, even if setBibleVersion later changes
        // bibleVersion.
        dbTools = new BibleV2TextDBTools(activity, version);
    }

    /**
     * 创建数字Span（统一样式处理）
     *
     * @param vid       经文ID
     * @param textSize  字体大小
     * @param textColor 文字颜色
     * @return SpannableStringBuilder 数字Span
     */
    public final SpannableStringBuilder createNumberSpan(String vid, int textSize, int textColor) {
        // The size starts at twice the requested size and is then divided according to the id
        // length. With textSize 16, fsize starts at 32. One character gives 20 (32 / 1.6), two
        // give 16, and three give 10 (32 / 3 truncated). Four or more characters keep 32.
        int vidSize = 2;
        int fsize = textSize * vidSize;

        if (vid.length() == 1) {
            fsize = (int) (fsize / 1.6);
        }
        if (vid.length() == 2) {
            fsize = (int) (fsize / 2);
        }
        if (vid.length() == 3) {
            fsize = (int) (fsize / 3);
        }

        // The true argument makes AbsoluteSizeSpan read fsize in dip. The size span is inclusive
        // at its start, while the colour span is exclusive at both ends.
        SpannableStringBuilder ssb_vid = new SpannableStringBuilder(vid);
        ssb_vid.setSpan(new AbsoluteSizeSpan(fsize, true), 0, vid.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb_vid.setSpan(new ForegroundColorSpan(textColor), 0, vid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb_vid;
    }

    /**
     * 获取数字Span（公共方法）
     *
     * @param vid 经文ID
     * @return SpannableStringBuilder 数字Span
     */
    public SpannableStringBuilder getNumberSpan(String vid) {
        // Uses the verseNumSize field and the current theme colour. bindRecyclerView puts the
        // result in the separate tv_vid view rather than inline with the text.
        return createNumberSpan(vid, verseNumSize, getTextColor());
    }

    /**
     * 获取文字颜色
     */
    public final int getTextColor() {
        int textColor;
        // Dark mode ignores the user's colour and uses the low_white resource. Each build reads
        // this once, and every click factory in that build captures the value.
        if (PersonPre.getDark()) {
            textColor = activity.getResources().getColor(R.color.low_white);
        } else {
            textColor = PersonPre.getBibleTextColor();
        }
        return textColor;
    }

    /**
     * 构建读取模式的圣经经文SpannableStringBuilder
     */
    public SpannableStringBuilder buildReadSpans(BibleReadEntity bibleText,
                                                 List<NewBibleTextEntity> dataList2,
                                                 boolean zjh, boolean boolMark) {
        // Fragments are appended in list order, so the order of the parsed content is the reading
        // order. zjh turns on line breaks after body fragments, and boolMark forces the select
        // colour on every body fragment of the verse.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        // An empty dataList2 returns an empty builder and leaves lastVid unchanged.
        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();
            // t is the number of tab characters placed before the fragment and b the number of
            // newlines after it; a count of zero gives an empty string.
            String tab = repeatString("\t", t);
            // A body break needs both a positive b and zjh. With zjh false, a body fragment runs
            // straight into the next one.
            String handN = b > 0 && zjh ? repeatString("\n", b) : "";

            if (f == 3 || f == 2) { // 这两类片段总是换行
                // This overrides the zjh choice, so f 2 and f 3 headings end with b newlines even
                // in run-on mode.
                handN = repeatString("\n", b);
            }
            String bibleStr = bbt.getD();
            // A new BibleTextSSBTools is made for each fragment, and its TextClickFactory decides
            // which ClickableSpan each kind of text piece gets. The factory captures textColor and
            // bibleText, so a tap on any piece reports this verse.
            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Plain verse text: the tap goes to onVerseClick, which builds readKey and
                    // picks the callback from longPressing.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    // Underlined words reach the listener's onUnderlineClick only when the verse
                    // underline-link preference is on.
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    // Link pieces reach onLinkClick under the same preference gate and null check.
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    // Image-style pieces open the underline dialog directly, without the
                    // preference check.
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    // readKey has the same '&' layout as buildSpanKey. For example, version v, bid
                    // 1, cid 2 and vid 3 give v&1&2&3.
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    // The flag is reset after every tap, so only the tap fired from the long-click
                    // listener counts as long, and the tap after it is a normal click again.
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            // When verse titles are hidden, f 2, 3 and 4 fragments are dropped and never reach the
            // body branch below.
            if (f == 2 && PersonPre.getShowVerseTitle()) {
                // A title is drawn two sizes larger than the body and bold over its whole length,
                // including its leading tabs and trailing newlines. topName, the book name
                // followed by cid:vid (for example bn 1:3), is handed to BibleTextSSBTools along
                // with the pieces.
                String tabStr = tab + bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3 && PersonPre.getShowVerseTitle()) {
                // f 3 text is scanned for links. With no links it becomes one bold block including
                // its breaks; otherwise buildLinkHeader lays out the tab, the links and the
                // breaks, with its last flag set to true.
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan(bibleStr + handN, textColor, textSize));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader(tab, handN, links, textColor, textSize, true));
                }
            } else if (f == 4 && PersonPre.getShowVerseTitle()) {
                // f 4 fragments shrink to textSize - 5 (13 for a body size of 18) and get an
                // explicit foreground span in the body colour over the whole block.
                String tabStr = tab + bibleStr + handN;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 2 || f == 3 || f == 4) {
                // 标题隐藏时跳过
            } else {
                // The number is emitted only for a new vid, only when the verse-number preference
                // is on, and only outside chapter "0". lastVid changes only when a number is
                // emitted, so while numbers are hidden every call tests again.
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0")) {
                    if (f == 1 && zjh) {
                        // A first-line f 1 fragment in break mode gets exactly one tab in front of
                        // its number, whatever its t value is.
                        tab = repeatString("\t", 1);
                    }
                    spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, verseNumSize, textColor));
                    lastVid = vid;
                }

                // The same tab string goes to buildScaledTitle above and is also prefixed here to
                // the body text, so when a number is shown the tab appears before the number and
                // again before the text.
                String tabStr = tab + bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

                // start is taken after the verse number is appended, so the highlight, mark and
                // bold spans cover the body text only and never the number.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(currentSpan); //添加数据
                // Two key forms are checked: the version-qualified '&' key and the version-free
                // '%' key, which match buildSpanKey and buildAltSpanKey.
                String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
                String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();
                // The highlight is looked up with the '&' key only, and its colour comes from
                // getDrawColor, which has a separate dark-mode resource.
                if (highLightDao.hasData(key1)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The select colour applies when either key is in markedKeys or when the caller
                // forces boolMark.
                if (markedKeys.contains(key1) || markedKeys.contains(key2) || boolMark) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (PersonPre.isTextBold()) {
                    // The global bold preference bolds each body fragment; heading fragments get
                    // their bold from their own branches.
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建使用指定点击监听器的圣经经文SpannableStringBuilder
     */
    public SpannableStringBuilder buildSpansWithListener(BibleReadEntity bibleText,
                                                         List<NewBibleTextEntity> dataList2,
                                                         boolean zjh, boolean boolMark,
                                                         BibleClickListener clickListener) {
        // Differs from buildReadSpans in its break rules, in drawing f 3 headings whatever the
        // show-title preference is, and in keeping tabs out of the body text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        // The listener is stored in the field as well as captured by this build's factory, so
        // later builds and the underline dialog also use it.
        setClickListener(clickListener);
        String vid = bibleText.getVid();

        // An empty list returns an empty builder, although the listener has still been stored.
        for (NewBibleTextEntity bbt : dataList2) {
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();
            String tab = repeatString("\t", t);
            // f 2 and f 4 always end with b newlines, while f 3 and body fragments get them only
            // when zjh is true. A b of 0 yields no break in every case.
            String handN = f == 2 || f == 4 || zjh ? repeatString("\n", b) : "";
            String bibleStr = bbt.getD();

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // These callbacks use the clickListener parameter captured at build time
                    // rather than the field, so a later setClickListener does not redirect these
                    // spans. Image taps still go through showUnderlineDialog, which uses the
                    // field.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText, clickListener));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(clickListener, entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(clickListener, entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity, BibleClickListener clickListener) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleClickListener clickListener, BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(BibleClickListener clickListener, UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            // A title is built even when titles are hidden; only the append is skipped.
            if (f == 2) {
                String tabStr = tab + bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) {
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan(bibleStr + handN, textColor, textSize));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader(tab, handN, links, textColor, textSize, true));
                }
            } else if (f == 4) {
                String tabStr = tab + bibleStr + handN;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else {
                // Body text carries no tab here. The tab reaches the text only through
                // buildScaledTitle, so while numbers are hidden the t indent is not drawn.
                String tabStr = bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

                // Same number rule as buildReadSpans: a new vid, the preference on, and a chapter
                // other than "0".
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0")) {
                    spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, verseNumSize, textColor));
                    lastVid = vid;
                }

                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

                // Highlight, mark and bold cover only the body text appended from this point on.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(currentSpan);
                String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
                String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();
                if (highLightDao.hasData(key1)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (markedKeys.contains(key1) || markedKeys.contains(key2) || boolMark) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (PersonPre.isTextBold()) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建带标志的圣经经文SpannableStringBuilder（支持换行、标记、简化、经文编号选项）
     *
     * @param bibleText   圣经经文实体
     * @param dataList2   解析后的圣经经文片段列表
     * @param isShow      是否按片段换行
     * @param boolMark    是否标记为选中
     * @param isSimple    是否简化换行
     * @param showVerseId 是否显示经文编号
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildSpansWithFlags(BibleReadEntity bibleText,
                                                      List<NewBibleTextEntity> dataList2,
                                                      boolean isShow, boolean boolMark,
                                                      boolean isSimple, boolean showVerseId) {
        // Adds isSimple and showVerseId to the read layout, and passes each fragment's text
        // through LibPre.changeGodText before it is parsed.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();

        String vid = bibleText.getVid();
        // lastVid is shared with the other builders, so a verse number already emitted by any of
        // them is not emitted again here.
        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();
            String tab = repeatString("\t", t);

            // 处理换行符
            if (isSimple && f != 3 && f != 2) {
                // In simple mode every fragment except f 2 and f 3 is set to one break, and the
                // next check then clears it for f 0. With b = 3, f 0 gets no break, f 1 and f 4
                // get one, and f 2 and f 3 keep three.
                b = 1;
            }
            if (isSimple && f == 0) {
                b = 0;
            }

            // isShow gates the breaks of every fragment kind except f 2 and f 3, which follow b
            // unconditionally.
            String handN = b > 0 && isShow ? repeatString("\n", b) : "";
            if (f == 3 || f == 2) { // 这两类片段总是换行
                handN = repeatString("\n", b);
            }
            String bibleStr = bbt.getD();
            // The text is rewritten before link and underline parsing, so parsed positions refer
            // to the rewritten string.
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Same click routing as buildReadSpans: verse taps read longPressing and the
                    // field clickListener at tap time.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2) {
                String tabStr = tab + bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) {
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan(bibleStr + handN, textColor, textSize));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader(tab, handN, links, textColor, textSize, true));
                }
            } else if (f == 4) {
                String tabStr = tab + bibleStr + handN;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else {
                // Body text takes no tab here either; the indent appears only through
                // buildScaledTitle.
                String tabStr = bibleStr + handN;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

                // showVerseId is a fourth condition; when it is false no number is added and
                // lastVid is left as it was.
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0") && showVerseId) {
                    spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, verseNumSize, textColor));
                    lastVid = vid;
                }

                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(currentSpan);

                // Keys are built from the entity's own bid, cid and vid, so every fragment of one
                // verse shares the same highlight and mark state.
                String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
                String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();

                if (highLightDao.hasData(key1)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (markedKeys.contains(key1) || markedKeys.contains(key2) || boolMark) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (PersonPre.isTextBold()) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建只含正文的圣经经文SpannableStringBuilder（不显示经文编号）
     */
    public SpannableStringBuilder buildSimpleSpans(BibleReadEntity bibleText,
                                                   List<NewBibleTextEntity> dataList2) {
        // Only body fragments are drawn, with no verse number, tabs, breaks or boolMark override.
        // bindRecyclerView uses this for the row body because the number sits in its own view.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();


        // lastVid is neither read nor changed in this loop.
        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();
            // The text passes through LibPre.changeGodText before parsing, as in
            // buildSpansWithFlags.
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2 || f == 3 || f == 4) {
                // 跳过标题相关处理
                continue;
            }

            // Only the raw text is parsed, so the fragment's t and b values have no effect on this
            // output.
            String tabStr = bibleStr;
            List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
            String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
            SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(currentSpan);

            String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
            String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();
            if (highLightDao.hasData(key1)) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only markedKeys decides the select colour here.
            if (markedKeys.contains(key1) || markedKeys.contains(key2)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (PersonPre.isTextBold()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建只含正文的圣经经文SpannableStringBuilder，并记录范围列表
     */
    public SpannableStringBuilder buildCollectSpans(BibleReadEntity bibleText,
                                                    List<NewBibleTextEntity> dataList2) {
        // Same body-only layout as buildSimpleSpans, but it uses buildSpansRecordingRanges and
        // keeps the range keys that call reports.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    // Every verse tap is reported as a long click, whatever longPressing holds,
                    // and longPressing is still reset.
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    // The dialog opens only when Tools.isButtonDubleClick1000() returns false and
                    // CustomMethod's isLongPressed() returns true; otherwise the tap does nothing.
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2 || f == 3 || f == 4) {
                // 跳过标题相关处理
                continue;
            }

            String tabStr = bibleStr;
            List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
            String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
            // Each fragment has its own ssbTools, so getRangeList right after this call returns
            // the keys for this fragment only.
            SpannableStringBuilder currentSpan = ssbTools.buildSpansRecordingRanges(underlineList, topName, textSize, textColor);

            // 记录范围列表
            List<String> collectedKeys = ssbTools.getRangeList();
            // Adds to the field, so keys pile up across calls until buildVerseSpans or a caller
            // replaces the list. Duplicate keys are not filtered.
            this.collectedKeys.addAll(collectedKeys);

            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(currentSpan);

            String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
            String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();
            if (highLightDao.hasData(key1)) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (markedKeys.contains(key1) || markedKeys.contains(key2)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (PersonPre.isTextBold()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建带经文编号的正文SpannableStringBuilder（正文后不加换行）
     *
     * @param bibleText 圣经经文实体
     * @param dataList2 解析后的圣经经文片段列表
     * @param isShow    正文片段是否也使用全角缩进
     * @param isSimple  是否计算换行（结果不使用）
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildClickableSpans(BibleReadEntity bibleText,
                                                      List<NewBibleTextEntity> dataList2,
                                                      boolean isShow, boolean isSimple) {
        // Indents here are full-width spaces rather than tab characters, and the indent string
        // reaches the output only through buildScaledTitle.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            // f 1, or f 0 when isShow is true, gets one full-width space, except that f 1 in
            // chapter "0" gets none. Other fragments get 2^t full-width spaces through
            // doubleString. For example, f 0 with isShow false and t = 2 gives four spaces, and t
            // = 0 gives none.
            String tab = (isShow && f == 0) || f == 1 ?
                    (bibleText.getCid().equals("0") && f == 1 ? "" : "\u3000") :
                    (t > 0 ? doubleString("\u3000", t) : "");
            // Content in chapter "0" keeps at most one break per fragment, so b = 3 becomes 1.
            if (bibleText.getCid().equals("0") && b > 1) {
                b = 1;
            }
            String handN = isSimple ? repeatString("\n", b) : "";

            String bibleStr = bbt.getD();
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    // Taps report long clicks, as in buildCollectSpans.
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2 || f == 3 || f == 4) {
                // 跳过标题相关处理
                continue;
            }

            // While numbers are hidden, or in chapter "0", no indent is drawn, because the indent
            // is used only with the number.
            if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0")) {
                spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, verseNumSize, textColor));
                lastVid = vid;
            }

            String tabStr = bibleStr;
            List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

            String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
            // The text is parsed without its breaks, so each fragment runs into the next.
            SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

            int start = spannableStringBuilder.length();

            spannableStringBuilder.append(currentSpan);

            String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
            String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();

            if (highLightDao.hasData(key1)) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (markedKeys.contains(key1) || markedKeys.contains(key2)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (PersonPre.isTextBold()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建带经文编号的正文SpannableStringBuilder
     *
     * @param bibleText 圣经经文实体
     * @param dataList2 解析后的圣经经文片段列表
     * @param isShow    正文片段是否也使用全角缩进
     * @param isSimple  是否在片段后换行
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildPlainSpans(BibleReadEntity bibleText,
                                                  List<NewBibleTextEntity> dataList2,
                                                  boolean isShow, boolean isSimple) {
        // Same layout as buildClickableSpans, except that breaks are appended when isSimple is
        // true.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String tab = (isShow && f == 0) || f == 1 ?
                    (bibleText.getCid().equals("0") && f == 1 ? "" : "\u3000") :
                    (t > 0 ? doubleString("\u3000", t) : "");
            if (bibleText.getCid().equals("0") && b > 1) {
                b = 1;
            }
            // With isSimple, each body fragment ends with b newlines, at most one in chapter "0".
            String handN = isSimple ? repeatString("\n", b) : "";

            String bibleStr = bbt.getD();
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2 || f == 3 || f == 4) {
                // 跳过标题相关处理
                continue;
            }

            if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0")) {
                spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, verseNumSize, textColor));
                lastVid = vid;
            }

            // The breaks are part of the parsed text, so they also fall inside the highlight, mark
            // and bold spans.
            String tabStr = bibleStr + handN;
            List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

            String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
            SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

            int start = spannableStringBuilder.length();

            spannableStringBuilder.append(currentSpan);

            String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
            String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();

            if (highLightDao.hasData(key1)) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (markedKeys.contains(key1) || markedKeys.contains(key2)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (PersonPre.isTextBold()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建不带经文编号的正文SpannableStringBuilder
     * <p>
     * 最后一个片段后不加换行
     *
     * @param bibleText  圣经文本实体
     * @param dataList2  解析后的圣经经文片段列表
     * @param isShow     正文片段是否也使用全角缩进
     * @param isSimple   是否在片段之间换行
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildTailSpans(BibleReadEntity bibleText,
                                                 List<NewBibleTextEntity> dataList2,
                                                 boolean isShow, boolean isSimple) {
        // No verse number is emitted and lastVid is never read or changed, so calling this does
        // not change what the numbered builders emit.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();
            String tab = (isShow && f == 0) || f == 1 ?
                    (bibleText.getCid().equals("0") && f == 1 ? "" : "\u3000") :
                    (t > 0 ? doubleString("\u3000", t) : "");
            if (bibleText.getCid().equals("0") && b > 1) {
                b = 1;
            }

            // The test uses the list position. If the last entries are heading fragments, which
            // are skipped below, the last body fragment still ends with its breaks. For example,
            // body, body, f 2 with b = 1 gives text1\ntext2\n.
            String handN = (isSimple && i < dataList2.size() - 1 ? repeatString("\n", b) : "");

            String bibleStr = bbt.getD();
            bibleStr = LibPre.changeGodText(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Verse taps here report long clicks regardless of longPressing.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2 || f == 3 || f == 4) { // 跳过标题相关处理
                continue;
            }

            String tabStr = bibleStr + handN;
            List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

            String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
            // Size and colour are the plain body values; headings are not drawn by this method.
            SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize, textColor);

            int start = spannableStringBuilder.length();

            spannableStringBuilder.append(currentSpan);

            String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
            String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();

            if (highLightDao.hasData(key1)) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (markedKeys.contains(key1) || markedKeys.contains(key2)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (PersonPre.isTextBold()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建经文中标题类片段（f为2、3、4）的SpannableStringBuilder
     * <p>
     * 非首个f为2的片段前加换行
     *
     * @param bibleText 圣经文本实体
     * @param dataList2 解析后的圣经经文片段列表
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildTitleSpans(BibleReadEntity bibleText,
                                                  List<NewBibleTextEntity> dataList2) {
        // Only heading fragments are drawn, and body fragments add nothing. An empty result means
        // the verse has no visible heading, which bindRecyclerView uses to hide tv_title.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Taps on heading text are routed like verse taps in buildReadSpans, so they
                    // report this verse.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2) { // 标题处理
                // An empty builder marks the first visible piece. For example, the sequence f 2, f
                // 4, f 2 yields T1, then \nS, then \nT2; hidden titles are not appended, so they
                // do not count as earlier pieces.
                String tabStr = TextUtils.isEmpty(spannableStringBuilder) ? "" + bibleStr : "\n" + bibleStr;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) { // 可含链接的片段
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    // f 3 headings are two sizes larger than the body, carry no breaks, and are
                    // appended even when titles are hidden.
                    spannableStringBuilder.append(ssbTools.buildBoldSpan("" + bibleStr, textColor, textSize + 2));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader("", "", links, textColor, textSize + 2, false));
                }
            } else if (f == 4) { // 小字号片段
                // f 4 always starts on a new line, even as the first piece, so a result holding
                // only an f 4 begins with a newline.
                String tabStr = "\n" + bibleStr;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                // Small text at textSize - 5 with an explicit body-colour foreground over the
                // block.
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建经文中标题类片段（f为2、3、4）的SpannableStringBuilder
     * <p>
     * f为2的片段前不加换行
     *
     * @param bibleText 圣经文本实体
     * @param dataList2 解析后的圣经经文片段列表
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildHeadingSpans(BibleReadEntity bibleText,
                                                    List<NewBibleTextEntity> dataList2) {
        // Because f 2 pieces carry no leading newline, consecutive f 2 titles and an f 3 after a
        // title run together on one line.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Verse taps read longPressing, as in buildReadSpans, so a heading can report
                    // either a plain or a long click.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2) { // 标题处理
                String tabStr = "" + bibleStr;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) { // 可含链接的片段
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan("" + bibleStr, textColor, textSize + 2));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader("", "", links, textColor, textSize + 2, false));
                }
            } else if (f == 4) { // 小字号片段
                // f 4 still starts with a newline here, so small text always begins on its own
                // line.
                String tabStr = "\n" + bibleStr;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建经文中标题类片段（f为2、3、4）的SpannableStringBuilder
     * <p>
     * 点击经文总是回调长按事件，划线弹窗需通过防重复点击检查
     *
     * @param bibleText 圣经文本实体
     * @param dataList2 解析后的圣经经文片段列表
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildSubtitleSpans(BibleReadEntity bibleText,
                                                     List<NewBibleTextEntity> dataList2) {
        // Builds the same text as buildHeadingSpans, but with the callbacks used by
        // buildCollectSpans.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // The factory uses the tap routing of buildCollectSpans rather than the one in
                    // buildHeadingSpans.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2) { // 标题处理
                String tabStr = "" + bibleStr;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) { // 可含链接的片段
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan("" + bibleStr, textColor, textSize + 2));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader("", "", links, textColor, textSize + 2, false));
                }
            } else if (f == 4) { // 小字号片段
                String tabStr = "\n" + bibleStr;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建经文中标题类片段（f为2、3、4）的SpannableStringBuilder
     * <p>
     * 点击经文总是回调长按事件，划线弹窗需通过防重复点击检查
     *
     * @param bibleText 圣经文本实体
     * @param dataList2 解析后的圣经经文片段列表
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildSectionSpans(BibleReadEntity bibleText,
                                                    List<NewBibleTextEntity> dataList2) {
        // Text and callbacks match buildSubtitleSpans step for step.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String bibleStr = bbt.getD();

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // Verse taps always report onVerseLongClick.
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (clickListener != null) {
                        clickListener.onVerseLongClick(entity, readKey);
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongPressed()) {
                        showUnderlineDialog(entity);
                    }
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            if (f == 2) { // 标题处理
                String tabStr = "" + bibleStr;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            } else if (f == 3) { // 可含链接的片段
                List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                if (links.isEmpty()) {
                    spannableStringBuilder.append(ssbTools.buildBoldSpan("" + bibleStr, textColor, textSize + 2));
                } else {
                    spannableStringBuilder.append(ssbTools.buildLinkHeader("", "", links, textColor, textSize + 2, false));
                }
            } else if (f == 4) { // 小字号片段
                String tabStr = "\n" + bibleStr;
                int color = textColor;
                List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) {
                    spannableStringBuilder.append(currentSpan);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 构建使用全角缩进的圣经经文SpannableStringBuilder，并重新记录范围列表
     *
     * @param bibleText     圣经经文实体
     * @param dataList2     解析后的圣经经文片段列表
     * @param zjh           是否在片段后换行
     * @param boolMark      是否标记为选中
     * @param isCommentView 正文片段是否也使用全角缩进
     * @return 构建好的SpannableStringBuilder
     */
    public SpannableStringBuilder buildVerseSpans(BibleReadEntity bibleText,
                                                   List<NewBibleTextEntity> dataList2,
                                                   boolean zjh, boolean boolMark,
                                                   boolean isCommentView) {
        // collectedKeys gets a new list, so after the call it holds only this verse's range keys.
        // A list obtained earlier from getCollectedKeys keeps its old contents.
        collectedKeys = new ArrayList<>();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int textColor = getTextColor();
        String vid = bibleText.getVid();
        // A one-character vid is converted to full width, so "7" becomes "７". lastVid then stores
        // the converted form, which never equals a raw one-character vid stored by the other
        // builders, so the number is emitted again.
        if (vid.length() == 1)
            vid = toFullWidth(vid);

        for (int i = 0; i < dataList2.size(); i++) {
            NewBibleTextEntity bbt = dataList2.get(i);
            int f = bbt.getF();
            int t = bbt.getT();
            int b = bbt.getB();

            String tab = "\u3000";
            String indent = "";
            // Same indent rule as buildClickableSpans, with isCommentView in place of isShow.
            if ((isCommentView && f == 0) || f == 1) {
                tab = (bibleText.getCid().equals("0") && f == 1 ? "" : "\u3000");
            } else {
                tab = (t > 0 ? doubleString("\u3000", t) : "");
            }

            String handN;
            // Chapter "0" keeps at most one break per fragment.
            if (bibleText.getCid().equals("0") && b > 1) {
                b = 1;
            }

            // zjh alone decides the breaks: b newlines, or none.
            if (zjh) {
                handN = repeatString("\n", b);
            } else {
                handN = "";
            }

            String bibleStr = bbt.getD();
            // Uses LibPre.changeGodText2 rather than the changeGodText used by the other body
            // builders.
            bibleStr = LibPre.changeGodText2(bibleStr);

            BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return ssbClick.createTextClick(textColor, () -> onVerseClick(bibleText));
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return ssbClick.createTextWordsClick(textColor, () -> onUnderlineLinkClick(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return ssbClick.createTitleTextClick(textColor, () -> onLinkClick(entity));
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return ssbClick.createTextImageClick(textColor, () -> onUnderlineClick(entity));
                }

                private void onVerseClick(BibleReadEntity entity) {
                    String readKey = bibleVersion + "&" + entity.getBid() + "&" + entity.getCid() + "&" + entity.getVid();
                    if (longPressing) {
                        if (clickListener != null) {
                            clickListener.onVerseLongClick(entity, readKey);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onVerseClick(entity, readKey);
                        }
                    }
                    longPressing = false;
                }

                private void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineDialog(entity);
                }

                private void onLinkClick(BibleLinkEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onLinkClick(entity);
                    }
                }

                private void onUnderlineLinkClick(UnderlineEntity entity) {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick()) {
                        clickListener.onUnderlineClick(entity);
                    }
                }
            });

            // Each heading kind is built only while titles are shown, so nothing is parsed when
            // they are hidden.
            if (f == 2) {
                if (PersonPre.getShowVerseTitle()) {
                    String tabStr = tab + bibleStr + handN;
                    List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                    String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                    SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize + 2, textColor);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (PersonPre.getShowVerseTitle()) {
                        spannableStringBuilder.append(currentSpan);
                    }
                }
            } else if (f == 3) {
                if (PersonPre.getShowVerseTitle()) {
                    List<BibleLinkEntity> links = textTools.parseLinks(bibleStr);
                    if (links.isEmpty()) {
                        spannableStringBuilder.append(ssbTools.buildBoldSpan(bibleStr + handN, textColor, textSize));
                    } else {
                        // Unlike buildReadSpans, the last argument of buildLinkHeader follows zjh.
                        spannableStringBuilder.append(ssbTools.buildLinkHeader(tab, handN, links, textColor, textSize, zjh));
                    }
                }
            } else if (f == 4) {
                if (PersonPre.getShowVerseTitle()) {
                    String tabStr = tab + bibleStr + handN;
                    int color = textColor;
                    List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                    String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                    SpannableStringBuilder currentSpan = ssbTools.buildUnderlineSpans(underlineList, topName, textSize - 5, color);
                    currentSpan.setSpan(new ForegroundColorSpan(color), 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(currentSpan);
                }
            } else {
                // The condition excludes chapter "0". There f 1 falls through to the numbered
                // path, where the number test fails and its indent is empty. This branch uses
                // buildStyledSpans and records no range keys.
                if (f == 1 && !bibleText.getCid().equals("0")) {
                    // f为1的片段不带经文编号，也不加换行
                    String tabStr = bibleStr;
                    List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);
                    String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                    SpannableStringBuilder currentSpan = ssbTools.buildStyledSpans(underlineList, topName, textSize, textColor);

                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(currentSpan);
                    String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
                    String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();
                    if (highLightDao.hasData(key1)) {
                        spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The mark test still honours boolMark and both key forms for these fragments.
                    if (markedKeys.contains(key1) || markedKeys.contains(key2) || boolMark) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (PersonPre.isTextBold()) {
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // 缩进放在经文编号前；不显示编号时缩进放在正文前
                    if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !bibleText.getCid().equals("0")) {
                        // The number here is sized with textSize, not verseNumSize.
                        spannableStringBuilder.append(ssbTools.buildScaledTitle(tab, vid, textSize, textColor));
                        lastVid = vid;
                    } else {
                        indent = tab;
                    }
                    String tabStr = indent + bibleStr + handN;
                    List<UnderlineEntity> underlineList = textTools.parseUnderlines(tabStr);

                    String topName = bibleText.getBn() + " " + bibleText.getCid() + ":" + bibleText.getVid();
                    // Range keys are recorded only on this numbered path, never for f 1 text
                    // handled above or for heading fragments.
                    SpannableStringBuilder currentSpan = ssbTools.buildSpansRecordingRanges(underlineList, topName, textSize, textColor);

                    // 记录范围列表
                    List<String> collectedKeys = ssbTools.getRangeList();
                    this.collectedKeys.addAll(collectedKeys);

                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(currentSpan);

                    String key1 = bibleVersion + "&" + bibleText.getBid() + "&" + bibleText.getCid() + "&" + bibleText.getVid();
                    String key2 = bibleText.getBid() + "%" + bibleText.getCid() + "%" + bibleText.getVid();

                    if (highLightDao.hasData(key1)) {
                        spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (markedKeys.contains(key1) || markedKeys.contains(key2) || boolMark) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (PersonPre.isTextBold()) {
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 字符串全角转换
     * @param text 原字符串
     * @return 转换后的全角字符串
     */
    public String toFullWidth(String text) {
        // Works on a copy of the characters. Any character other than a space that is below 127 is
        // shifted by 65248, so '5' (53) becomes 65301, the full-width five. Characters at 127 or
        // above are kept as they are.
        char[] c_array = text.toCharArray();
        for (int i = 0; i < c_array.length; i++) {
            if (c_array[i] == ' ') {
                // 空格转为全角空格
                c_array[i] = (char) 12288;
            } else if (c_array[i] < 127) {
                c_array[i] = (char) (c_array[i] + 65248);
            }
        }
        return new String(c_array);
    }

    /**
     * 把多节经文拼接后显示到TextView中
     *
     * @param textView TextView
     * @param dataList 数据列表
     */
    public void bindTextView(TextView textView,
                             List<BibleReadEntity> dataList) {
        // All verses go into one builder and one TextView, built with breaks on and no forced
        // mark. lastVid carries over from verse to verse, so each verse number appears once.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            BibleReadEntity read = dataList.get(i);
            // Each entry's content is decoded from JSON into its fragment list before building.
            List<NewBibleTextEntity> dataList2 = Tools.getJson2ArrayList(read.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            spannableStringBuilder.append(buildReadSpans(read, dataList2, true, false));
        }
        textView.setText(spannableStringBuilder);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the spans are drawn
        // but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int gravity=0;
        // Direction comes from the first entry only. Tag 0 reads getOdir, tag 1 reads getNdir, and
        // any other tag leaves 0. A result of 0 aligns the text left and any other value right.
        // dataList must not be empty, because get(0) is read here after the text has been set.
        if (dataList.get(0).getTag()==0){ //原文方向
            gravity=dbTools.getOdir();
        }
        if (dataList.get(0).getTag()==1){ //现文方向
            gravity=dbTools.getNdir();
        }
        if (gravity==0){

            textView.setGravity(Gravity.LEFT);
        }else {
            textView.setGravity(Gravity.RIGHT);
        }
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The flag is set before the span's onClick runs, so a default span's onVerseClick
                // sees it, reports onVerseLongClick and resets it. If no span is found the flag
                // stays true, and the next verse tap is reported as long.
                longPressing = true;
                Spannable ssb = spannableStringBuilder instanceof Spannable ? (Spannable) spannableStringBuilder : null;
                // LinkMovementMethod selects the touched link when it is pressed, so the selection
                // range covers the span under the finger. Only the first span in that range is
                // fired.
                ClickableSpan[] spans = ssb != null ? ssb.getSpans(textView.getSelectionStart(), textView.getSelectionEnd(),
                        ClickableSpan.class) : null;
                if (spans != null && spans.length > 0) {
                    spans[0].onClick(textView);
                }
                // Returning true consumes the long click.
                return true;
            }
        });
    }

    /**
     * 配置RecyclerView
     * <p>
     * 根据配置设置RecyclerView条目的行间距、字体大小、字体样式等
     *
     * @param recyclerView RecyclerView
     * @param dataList     数据列表
     */
    public void bindRecyclerView(RecyclerView recyclerView,
                                 List<BibleReadEntity> dataList) {
        // One LayoutParams object is made here, with a top margin taken from the verse spacing
        // preference, and reused for the body layout of every row.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        // Line spacing is read once per bind, so a changed preference shows only after
        // bindRecyclerView runs again. textSize, typeface and colours are read inside convert, so
        // setter changes apply to rows bound afterwards.
        int lineSpace = PersonPre.getLineSpaceSave(); // 行距
        recyclerView.setAdapter(new CommonRecyclerAdapter<BibleReadEntity>(activity, dataList, R.layout.item_bible_vid_text) {
            @Override
            public void convert(ViewHolder holder, BibleReadEntity data, int pos) {
                // Content is decoded from JSON on every bind of a row, including rebinds while
                // scrolling.
                List<NewBibleTextEntity> dataList2 = Tools.getJson2ArrayList(data.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                TextView tv_body = (TextView) holder.getView(R.id.tv_body);
                TextView tv_vid = (TextView) holder.getView(R.id.tv_vid);
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                LinearLayout layout_Body = (LinearLayout) holder.getView(R.id.layout_Body);

                layout_Body.setLayoutParams(params);
                tv_body.setLineSpacing(DensityUtil.dip2px(lineSpace), 1f);

                // Headings go to tv_title. An empty result hides the view with GONE so it takes no
                // space.
                SpannableStringBuilder titleSpan = buildTitleSpans(data, dataList2);

                if (!TextUtils.isEmpty(titleSpan)) {
                    tv_title.setText(titleSpan);
                    tv_title.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.GONE);
                }

                // Both the body and number views use textSize as their view size, while the number
                // text carries its own size span from getNumberSpan.
                tv_body.setTextSize(textSize);
                tv_vid.setTextSize(textSize);
                if (typeface != null) {
                    // With a custom typeface the bold preference becomes a style on it; without
                    // one the platform default or default bold is used.
                    tv_body.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    tv_vid.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    tv_title.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    tv_body.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    tv_vid.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    tv_title.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                int gravity=0;
                // Direction is decided per row from that row's tag, using the same rule as
                // bindTextView.
                if (data.getTag()==0){ //原文方向
                    gravity=dbTools.getOdir();
                }
                if (data.getTag()==1){ //现文方向
                    gravity=dbTools.getNdir();
                }
                if (gravity==0){

                    tv_body.setGravity(Gravity.LEFT);
                }else {
                    tv_body.setGravity(Gravity.RIGHT);
                }
                tv_vid.setText(getNumberSpan(data.getVid()));
                // The body comes from buildSimpleSpans, so no number, tab or breaks are added to
                // it.
                tv_body.setText(buildSimpleSpans(data, dataList2));
                tv_body.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    // ==================== 核心辅助方法 ====================

    /**
     * 解析划线内容：只有一个链接时直接回调，否则弹出对话框显示
     *
     * @param entity 划线实体
     */
    public final void showUnderlineDialog(UnderlineEntity entity) {
        // The dialog is created and titled first, but it is shown only when neither shortcut below
        // applies.
        Alert_Dialog_SingleBtn builder = new Alert_Dialog_SingleBtn(activity);
        builder.setBtnStr(activity.getString(R.string.close));
        builder.setCanceledOnTouchOutside(true);
        builder.setTitleStr(entity.getFrom());
        String bookMarkStr = entity.getmStr();
        // The underline's stored string is parsed again into the pieces shown in the dialog body.
        List<UnderlineEntity> underlineEntities = textTools.parseUnderlines(bookMarkStr);
        // Exactly one piece of type 1 goes straight to clickListener.onUnderlineClick, and exactly
        // one piece of type 4 whose string holds exactly one link goes to onLinkClick. Neither
        // path shows the dialog, and both expect clickListener to be set.
        if (underlineEntities.size() == 1){
            UnderlineEntity entity1 = underlineEntities.get(0);
            if (entity1.getType() == 1){
                clickListener.onUnderlineClick(entity1);
                return;
            }else if(entity1.getType() == 4){
                BibleTextTools tool = new BibleTextTools();
                List<BibleLinkEntity> bibleLinkEntities = tool.parseLinks(entity1.getmStr());
                if (bibleLinkEntities.size() == 1){
                    clickListener.onLinkClick(bibleLinkEntities.get(0));
                    return;
                }
            }
        }
        // Dialog pieces get no default or image spans because the factory returns null for them.
        // Underline and link pieces get spans that also receive the dialog builder. The text uses
        // textSize and the link colour.
        builder.setMessageStr(new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }

            @Override
            public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                return ssbClick.createTextWordsClickWithDialog(textColorOf(BibleUiTools.this), builder,() -> onUnderlineClick(entity));
            }

            @Override
            public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                return ssbClick.createTitleTextClickWithDialog(textColorOf(BibleUiTools.this), builder,() -> onLinkClick(entity));
            }

            @Override
            public ClickableSpan createImageSpan(UnderlineEntity entity) {
                return null;
            }

            private void onUnderlineClick(UnderlineEntity entity) {
                // Taps inside the dialog still pass the null check and the preference gate before
                // reaching the listener.
                if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                    clickListener.onUnderlineClick(entity);
            }
            private void onLinkClick(BibleLinkEntity entity) {
                if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                    clickListener.onLinkClick(entity);
            }
        }).buildPlainSpans(underlineEntities,textSize,getLinkColor()));
        builder.show();
    }

    /**
     * Lets the anonymous factory in showUnderlineDialog reach the text colour of the enclosing
     * instance.
     */
    public static int textColorOf(BibleUiTools bibleUiTools){
        return bibleUiTools.getTextColor();
    }

    /**
     * Static entry point that opens the underline dialog on the given instance.
     */
    public static void showUnderlineDialogOf(BibleUiTools bibleUiTools, UnderlineEntity entity){
        bibleUiTools.showUnderlineDialog(entity);
    }

    public final int getLinkColor() {
        // Grey link colour with dark and light resource variants, used for the dialog text.
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.text_666_color_dark) : activity.getResources().getColor(R.color.text_666_color_light);
    }

    public final int getDrawColor() {
        // Background colour for highlighted verses: a fixed resource in dark mode, and the user's
        // chosen colour otherwise.
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    public List<String> getCollectedKeys() {
        // Returns the live list rather than a copy. buildCollectSpans adds to it, while
        // buildVerseSpans swaps in a new list.
        return collectedKeys;
    }

    public final int getSelectColor() {
        // Foreground colour for marked verses, chosen the same way as getDrawColor.
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    public final String buildSpanKey(String bid, String cid, String vid) {
        // Same form as key1 in the builders: version v, bid 1, cid 2 and vid 3 give v&1&2&3.
        return bibleVersion + "&" + bid + "&" + cid + "&" + vid;
    }

    public final String buildAltSpanKey(String bid, String cid, String vid) {
        // Same form as key2, without the version: 1%2%3.
        return bid + "%" + cid + "%" + vid;
    }

    public final String repeatString(String text, int count) {
        // Zero or negative counts both yield an empty string, and a count of 3 with a newline
        // gives three newlines.
        if (count == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * 把字符串自身拼接multiplier次，结果长度为原来的2的multiplier次方倍
     */
    public final String doubleString(String text, int multiplier) {
        // The length grows as 2^multiplier: multiplier 0 returns text unchanged, 3 turns one
        // full-width space into eight. Values grow very fast, so t from the data must stay small.
        String result = text;
        for (int i = 0; i < multiplier; i++) {
            result = result + result;
        }
        return result;
    }

    // ==================== 配置方法 ====================

    public void setClickListener(BibleClickListener clickListener) {
        // Spans already built by most builders read this field when tapped, so the new listener
        // also receives their taps.
        this.clickListener = clickListener;
    }

    public void setLongPressing(boolean longPressing) {
        // Lets a caller mark the next verse tap as long without going through bindTextView.
        this.longPressing = longPressing;
    }

    public void setBibleVersion(String bibleVersion) {
        // Changes the key prefix for later builds and taps; dbTools keeps the constructor's
        // version.
        this.bibleVersion = bibleVersion;
    }

    public void setMarkedKeys(List<String> markedKeys) {
        // Stores the caller's list itself, so later edits to that list show up in the next build.
        this.markedKeys = markedKeys;
    }

    public void setTextSize(int textSize) {
        // Applies to builds and row binds after the call; text that already exists keeps its
        // sizes.
        this.textSize = textSize;
    }

    public void setVerseNumSize(int verseNumSize) {
        this.verseNumSize = verseNumSize;
    }

    public void setTypeface(Typeface typeface) {
        // Read only when rows are bound by bindRecyclerView.
        this.typeface = typeface;
    }

    // ==================== 接口定义 ====================

    /**
     * 圣经点击事件监听器
     */
    public interface BibleClickListener {
        /**
         * Plain tap on verse text, with the verse and its '&' readKey.
         */
        void onVerseClick(BibleReadEntity entity, String readKey);

        /**
         * Long tap, and also every verse tap from the builders that always report long clicks.
         */
        void onVerseLongClick(BibleReadEntity entity, String readKey);

        /**
         * Tap on underlined words, sent only while the underline-link preference is on, except
         * from the single-piece shortcut in showUnderlineDialog.
         */
        void onUnderlineClick(UnderlineEntity entity);

        /**
         * Tap on a link, with the same gating as onUnderlineClick.
         */
        void onLinkClick(BibleLinkEntity entity);
    }

}
