/*
 * Draws the view's text itself, line by line, stretching each wrapped line to one common width
 * instead of letting TextView draw it. onDraw routes to drawTextWithJustify when both the language
 * and change flags are set; that method wraps the text with a StaticLayout at maxWidth, finds the
 * widest line, then hands each line with its baseline y to drawJustifyTextForLine or
 * drawJustifyTextForLineLast. Lines containing Latin letters are laid out word by word, others
 * character by character, and both paths apply the first foreground, background and style span
 * found on each piece. The wrap width comes only from setMaxWidth and starts at zero.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;

public class PageLinesTextView extends AppCompatTextView {
    /**
     * Wrap width for the StaticLayout and upper bound for mViewTextWidth; set only through
     * setMaxWidth.
     */
    private int maxWidth;//textview的宽
    private Gson gson=new Gson();
    /**
     * When false, onDraw falls back to the standard TextView drawing.
     */
    private boolean isInLanguage = true;
    /**
     * Pixel size read once at construction, from the simple size when easy reading mode is on,
     * otherwise from the regular size.
     */
    private float textSize = DensityUtil.dip2px(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize()
            : PersonPre.getBibleSize());


    public PageLinesTextView(Context context) {
        this(context, null);
    }

    public PageLinesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Takes effect at the next draw; no invalidate is requested here.
     */
    public void setBold(boolean value) {
        isBold = value;
    }


    public void setInLanguage(boolean languageCode) {
        isInLanguage = languageCode;
    }

    private Typeface defaultTypeFace;
    private boolean hasTypeFace = false;
    private boolean isBold = false;

    /**
     * A non-null face is used for all later draws; null reverts to the platform default, bold or
     * regular by the current isBold, and clears hasTypeFace so drawTextWithJustify picks its own
     * face.
     */
    public void setInSideTypeFace(Typeface typeFace) {
        if (typeFace != null) {
            hasTypeFace = true;
            defaultTypeFace = typeFace;
        } else {
            hasTypeFace = false;
            defaultTypeFace = isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        invalidate();
    }

    /**
     * Width every justified line is stretched to: the widest wrapped line, capped at maxWidth. The
     * field keeps its value between draws, so the scan in drawTextWithJustify can only raise it.
     */
    private int mViewTextWidth;
    private String TAG = PageLinesTextView.class.getSimpleName();
    /**
     * Shared paint recolored before each background rectangle; color 0 draws a fully transparent
     * rectangle.
     */
    private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sets up the paint, wraps the text, measures the widest line, then draws every line at
     * successive baselines spaced by the stored phone text height rather than by the layout's own
     * line positions.
     */
    private void drawTextWithJustify(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setFakeBoldText(false);

        if (hasTypeFace) {
            paint.setTypeface(defaultTypeFace);
            if (isBold) {
                // Fake bold is cleared above and switched on again only while bold is set.
                paint.setFakeBoldText(true);
            }
        } else {
            paint.setTypeface(isBold ?  Typeface.DEFAULT_BOLD: Typeface.DEFAULT);
            if (isBold) {
                paint.setFakeBoldText(true);
            }
        }

        // Passes the view's current drawable state to the paint, as TextView does before drawing,
        // so state-based colors resolve the same way.
        paint.drawableState = getDrawableState();

        CharSequence text = getText();
        // Extra line spacing comes from the saved setting in dp; the layout is used only for its
        // line break offsets, never drawn.
        StaticLayout mStaticLayout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        // Step between baselines, taken from the stored preference rather than from mStaticLayout.
        int fontHeight = (int) PersonPre.getPhoneTextHeight();
        int paddingTop = getPaddingTop();
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Offset from the top of a line box to a baseline that centres the glyphs in it: with top
        // -40, bottom 10 and line height 60, (50 / 2 - 10) + 30 = 45 px below the top padding.
        int preheight = (fmi.bottom - fmi.top) / 2 - fmi.bottom;
        preheight += getLineHeight() / 2;
        int y;
        // A custom face uses a fixed offset instead: text size minus leading plus 10 dp.
        if (hasTypeFace) {
            y = (int) (paddingTop + (getTextSize() - fmi.leading + DensityUtil.dip2px(10)));
        } else {
            //修正误差
            y = paddingTop + preheight;
        }

        int lineCount = mStaticLayout.getLineCount();
        // First pass only measures, so every line in the second pass is stretched to the same
        // widest width.
        for (int line = 0; line < lineCount; line++) {
            int lineStart = mStaticLayout.getLineStart(line);
            int lineEnd = mStaticLayout.getLineEnd(line);
            CharSequence substring = text.subSequence(lineStart, lineEnd);
            float width = StaticLayout.getDesiredWidth(substring, 0, substring.length(), getPaint());
            if (mViewTextWidth < width) {
                mViewTextWidth = (int) width;
            }
        }
        // Keeps stretched lines from reaching past the wrap width.
        if(mViewTextWidth>maxWidth){
            mViewTextWidth=maxWidth;
        }
        for (int line = 0; line < lineCount; line++) {
            int lineStart = mStaticLayout.getLineStart(line);
            int lineEnd = mStaticLayout.getLineEnd(line);
            CharSequence substring = text.subSequence(lineStart, lineEnd);
            float length = StaticLayout.getDesiredWidth(substring, 0, substring.length(), getPaint());
            // Empty lines and lines ending in a newline close a paragraph and are drawn at natural
            // width; the final line is drawn that way too even without a newline.
            if (isLineNeedJustify(substring)) {
                if (line == lineCount - 1) {
                    //绘制最后一行
                    drawJustifyTextForLineLast(canvas, substring, length, y);
                } else {
                    drawJustifyTextForLine(canvas, substring, length, y);
                }
            } else {
                drawJustifyTextForLineLast(canvas, substring, length, y);
            }
            // Baselines advance by a fixed step, so lines with larger spans get no extra room.
            y += (fontHeight);
        }
    }

    /**
     * 两端对齐绘制一行，中英文要特殊处理
     */

    private void drawJustifyTextForLine(Canvas canvas, CharSequence desc, float lineWidth, int y) {
        float x = getPaddingLeft();
        if(isContentABC(desc)){
            //处理英文的逻辑
            String[] split = desc.toString().split(" ");
            int wordCount=split.length;
            float allSpaceWidth = mViewTextWidth - lineWidth;//需要填充的空格的总宽度
            float perWidth=allSpaceWidth;
            // With mViewTextWidth 300, a line measuring 260 and five words, each of the four gaps
            // gets 10 px; a single word keeps the whole 40 px as perWidth.
            if (wordCount > 1) {
                //每个词间隔需要补充的空格宽度
                perWidth = allSpaceWidth / (wordCount - 1);
            }
            // Cuts desc into pieces in step with split, each word plus its following space when
            // one remains, so the spans of the original text stay on each piece.
            List<CharSequence> charSequences=new ArrayList<>();
            CharSequence remain=desc;
            for (String s : split) {
                CharSequence cs=remain.subSequence(0,remain.length()>=s.length()+1?(s.length()+1):s.length());
                charSequences.add(cs);
                // remain moves past the word and its space whenever text remains after the word,
                // so an empty piece consumes one space; otherwise a log line is written.
                if(remain.length()>s.length()){
                    remain=remain.subSequence(s.length()+1,remain.length());
                }else{
                    Log.e(TAG, "drawJustifyTextForLine: "+s.length()+"  "+remain.length()+"  "+s+"  "+remain );
                }

            }
            for (int i = 0; i < charSequences.size(); i++) {
                CharSequence cs = charSequences.get(i);
                // Pieces without Chinese characters, and the last piece, are drawn whole; a sole
                // word, or an earlier piece containing Chinese characters, is drawn one character
                // at a time.
                if (wordCount != 1 && (!isContentHanZi(cs) || i >= wordCount - 1)) {
                    float width = StaticLayout.getDesiredWidth(cs, getPaint());
                    int back = 0;
                    // Only the first span of each kind is applied, to the whole piece; size spans
                    // are read but not applied.
                    if (cs instanceof SpannableString) {
                        SpannableString text = (SpannableString) cs;
                        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                        BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                        AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                        StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                        if (spans.length > 0) {
                            getPaint().setColor(spans[0].getForegroundColor());
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        if (backgroundSpans.length > 0) {
                            back = backgroundSpans[0].getBackgroundColor();
                        }
                        if (styleSpans.length > 0) {
                            // The span style is applied on top of defaultTypeFace, so bold or
                            // italic spans follow the custom face when one is set.
                            getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                        } else {
                            getPaint().setTypeface(defaultTypeFace);
                        }
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    rectPaint.setColor(back);
                    // Background covers the word and its share of the gap, from 2 px below one
                    // text size above the baseline down to 7 px below it.
                    canvas.drawRect(x, y - getPaint().getTextSize() + 2, x + width+perWidth, y + 7, rectPaint);
                    canvas.drawText(cs, 0, cs.length(), x, y, getPaint());
                    x += width + perWidth;
                } else {
                    //单个词或含汉字的词，逐字绘制
                    float eachSpace=cs.length()>1?perWidth/(cs.length()-1):perWidth;//每个字符之间需要填充的宽度
                    // Each character advances by its width plus eachSpace: with perWidth 12 and a
                    // 4-character piece, eachSpace is 4.
                    for (int j = 0; j < cs.length(); j++) {
                        CharSequence abc=cs.subSequence(j,j+1);
                        float width = StaticLayout.getDesiredWidth(abc, getPaint());
                        int back = 0;
                        if (abc instanceof SpannableString) {
                            SpannableString text = (SpannableString) abc;
                            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                            BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                            AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                            StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                            if (spans.length > 0) {
                                getPaint().setColor(spans[0].getForegroundColor());
                            } else {
                                getPaint().setColor(getCurrentTextColor());
                            }
                            if (backgroundSpans.length > 0) {
                                back = backgroundSpans[0].getBackgroundColor();
                            }
                            if (styleSpans.length > 0) {
                                getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                            } else {
                                getPaint().setTypeface(defaultTypeFace);
                            }
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        rectPaint.setColor(back);
                        // Background spans the character plus the full word gap, wider than the
                        // step to the next character, so neighbouring rectangles overlap.
                        float rectwidth  = width+perWidth;

                        canvas.drawRect(x, y - getPaint().getTextSize() +  2, x + rectwidth, y +  7, rectPaint);

                        canvas.drawText(abc, 0, 1, x, y, getPaint());
                        x += width+eachSpace;
                    }
                }
            }

        }else{
            //汉字
            float more = mViewTextWidth - lineWidth;
            //需要填充宽度的汉字个数
            int wordCount = desc.length() - 1;
            //每个汉字需要填充空格的宽度
            float perWidth = more / wordCount;
            // The missing width is shared among the gaps between characters: 20 px missing over 11
            // characters gives 2 px per gap.
            for (int i = 0; i < desc.length(); i++) {
                CharSequence chartText = desc.subSequence(i, i + 1);
                int backColor = 0;
                if (chartText instanceof SpannableString) {
                    SpannableString text = (SpannableString) chartText;
                    ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                    BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                    AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                    StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                    if (spans.length > 0) {
                        getPaint().setColor(spans[0].getForegroundColor());
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    if (backgroundSpans.length > 0) {
                        backColor = backgroundSpans[0].getBackgroundColor();
                    }
                    if (styleSpans.length > 0) {
                        getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                    } else {
                        getPaint().setTypeface(defaultTypeFace);
                    }
                } else {
                    getPaint().setColor(getCurrentTextColor());
                }
                //每个汉字的宽度
                float oneWordWidth = StaticLayout.getDesiredWidth(chartText, getPaint());
                // Background is drawn only for a nonzero color, covering the character, the gap
                // after it and the font leading below.
                if (backColor != 0) {
                    rectPaint.setColor(backColor);
                    canvas.drawRect(x, y - getPaint().getTextSize() + 2, x + oneWordWidth + perWidth, y + 7 + getPaint().getFontMetricsInt().leading, rectPaint);
                }
                //超出右边界时靠右对齐
                if (x + oneWordWidth - getPaddingStart() >= mViewTextWidth) {
                    // With padding 16, mViewTextWidth 300 and a 20 px character starting at 298,
                    // 298 + 20 - 16 = 302 reaches the limit, so x becomes 300 + 16 - 20 = 296 and
                    // the character ends at 316.
                    x = mViewTextWidth + getPaddingStart() - oneWordWidth;
                }

                canvas.drawText(chartText, 0, chartText.length(), x, y, getPaint());
                x = x + oneWordWidth + perWidth;
            }
        }
    }

    /**
     * True when any ASCII letter appears. matches() must cover the whole sequence and '.' does not
     * match line terminators, so a sequence containing a newline returns false and takes the
     * character branch.
     */
    private boolean isContentABC(CharSequence text) {
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * True when any character in the CJK ideograph range U+4E00 to U+9FA5 appears; the same
     * newline rule as in isContentABC applies.
     */
    private boolean isContentHanZi(CharSequence text) {
        Pattern pattern = Pattern.compile(".*[\\u4e00-\\u9fa5]+.*");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Draws a line at natural width, for the final line and for lines that end a paragraph.
     * Splitting and span handling follow drawJustifyTextForLine, but no gap width is added.
     */
    private void drawJustifyTextForLineLast(Canvas canvas, CharSequence desc, float lineWidth, int y) {
        float x = getPaddingLeft();
        if(isContentABC(desc)){
            //处理英文的逻辑
            String[] split = desc.toString().split(" ");
            int wordCount=split.length;
            List<CharSequence> charSequences=new ArrayList<>();
            CharSequence remain=desc;
            for (String s : split) {
                CharSequence cs=remain.subSequence(0,remain.length()>=s.length()+1?(s.length()+1):s.length());
                charSequences.add(cs);
                // Skips the word and, when one follows, its space, so the last word with no space
                // after it is passed without reading beyond the end.
                remain=remain.subSequence(s.length()+(remain.length()>=s.length()+1?(1):0),remain.length());
            }
            for (int i = 0; i < charSequences.size(); i++) {
                CharSequence cs = charSequences.get(i);
                // Same rule as in the justified path for choosing whole-piece or per-character
                // drawing.
                if (wordCount != 1 && (!isContentHanZi(cs) || i >= wordCount - 1)) {
                    float width = StaticLayout.getDesiredWidth(cs, getPaint());
                    int back = 0;
                    if (cs instanceof SpannableString) {
                        SpannableString text = (SpannableString) cs;
                        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                        BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                        AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                        StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                        if (spans.length > 0) {
                            getPaint().setColor(spans[0].getForegroundColor());
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        if (backgroundSpans.length > 0) {
                            back = backgroundSpans[0].getBackgroundColor();
                        }
                        if (styleSpans.length > 0) {
                            getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                        } else {
                            getPaint().setTypeface(defaultTypeFace);
                        }
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    rectPaint.setColor(back);
                    // Background here also covers the font leading below the baseline.
                    canvas.drawRect(x, y - getPaint().getTextSize() +  2, x + width, y +  7 + getPaint().getFontMetricsInt().leading, rectPaint);
                    canvas.drawText(cs, 0, cs.length(), x, y, getPaint());
                    x += width ;
                } else {
                    //单个词或含汉字的词，逐字绘制
                    for (int j = 0; j < cs.length(); j++) {
                        CharSequence abc=cs.subSequence(j,j+1);
                        float width = StaticLayout.getDesiredWidth(abc, getPaint());
                        int back = 0;
                        if (abc instanceof SpannableString) {
                            SpannableString text = (SpannableString) abc;
                            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                            BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                            AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                            StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                            if (spans.length > 0) {
                                getPaint().setColor(spans[0].getForegroundColor());
                            } else {
                                getPaint().setColor(getCurrentTextColor());
                            }

                            if (backgroundSpans.length > 0) {
                                back = backgroundSpans[0].getBackgroundColor();
                            }
                            if (styleSpans.length > 0) {
                                getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                            } else {
                                getPaint().setTypeface(defaultTypeFace);
                            }
                        } else {
                            getPaint().setColor(getCurrentTextColor());
                        }
                        rectPaint.setColor(back);



                        canvas.drawRect(x, y - getPaint().getTextSize() +2, x + width, y + 7 + getPaint().getFontMetricsInt().leading, rectPaint);

                        canvas.drawText(abc, 0, 1, x, y, getPaint());
                        x += width;
                    }
                }
            }

        }else{
            //汉字
            for (int i = 0; i < desc.length(); i++) {
                CharSequence chartText = desc.subSequence(i, i + 1);
                int backColor = 0;
                if (chartText instanceof SpannableString) {
                    SpannableString text = (SpannableString) chartText;
                    ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
                    BackgroundColorSpan[] backgroundSpans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                    AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
                    StyleSpan[] styleSpans = text.getSpans(0, text.length(), StyleSpan.class);
                    if (spans.length > 0) {
                        getPaint().setColor(spans[0].getForegroundColor());
                    } else {
                        getPaint().setColor(getCurrentTextColor());
                    }
                    if (backgroundSpans.length > 0) {
                        backColor = backgroundSpans[0].getBackgroundColor();
                    }
                    if (styleSpans.length > 0) {
                        getPaint().setTypeface(Typeface.create(defaultTypeFace, styleSpans[0].getStyle()));
                    } else {
                        getPaint().setTypeface(defaultTypeFace);
                    }
                } else {
                    getPaint().setColor(getCurrentTextColor());
                }
                //每个汉字的宽度
                float oneWordWidth = StaticLayout.getDesiredWidth(chartText, getPaint());
                Rect mBounds = new Rect();
                getPaint().getTextBounds(chartText.toString(), 0, chartText.length(), mBounds);
                rectPaint.setColor(backColor);
                // A rectangle is drawn for every character here; with color 0 it is transparent.
                canvas.drawRect(x, y - getPaint().getTextSize() +  2, x + oneWordWidth,
                        y + 7 + getPaint().getFontMetricsInt().leading, rectPaint);

                canvas.drawText(chartText, 0, chartText.length(), x, y, getPaint());
                x = x + oneWordWidth;
            }
        }
    }


    /**
     * True for a line longer than three characters that starts with two spaces.
     */
    private boolean isFirstLineOfParagraph(CharSequence line) {   // if the line is the first line of new paragraph
        return (line.length() > 3) && (line.charAt(0) == ' ') && (line.charAt(1) == ' ');
    }

    /**
     * Empty lines and lines ending in a newline report false, so drawTextWithJustify draws them
     * without stretching.
     */
    private boolean isLineNeedJustify(CharSequence line) {
        if (line.length() == 0) {
            return false;

        }
        return line.charAt(line.length() - 1) != '\n';
    }


    /**
     * Together with isInLanguage, selects the custom drawing in onDraw; both start true.
     */
    private boolean needChange = true;

    public void setNeedChange(boolean change) {
        needChange = change;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Otherwise TextView draws the text itself, with its own span handling and alignment.
        if (isInLanguage && needChange) {
            drawTextWithJustify(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only records the wrap width used by drawTextWithJustify; super.setMaxWidth is not called, so
     * TextView's own width limit stays as it was.
     */
    @Override
    public void setMaxWidth(int vaule) {
        maxWidth = vaule;
    }

    /**
     * needAppend is 3 minus the text length: length 1 and length 0 return their own two- and
     * three-character strings, any other length a single space.
     */
    private String startEndText(final String text) {
        int needAppend = 3 - text.length();
        switch (needAppend) {
            case 2:
                return "6 ";
            case 3:
                return "66 ";

        }
        return " ";
    }
}
