/*
 * A selectable TextView that, while justification is on, draws its own text line by line so every
 * line except paragraph ends and the last line stretches to the full text width. onDraw sets
 * mViewTextWidth, then drawTextWithJustify walks the Layout's lines and hands each line that needs
 * stretching to drawJustifyTextForLine. That method spreads the spare width across word gaps for
 * lines with Latin letters, or across characters otherwise. calculatorCharPositionToLeft repeats
 * the per-character spacing to find an x position and depends on mViewTextWidth from the last
 * onDraw.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

    public class SelectableTextView extends AppCompatTextView{
        private int mActionMenuHeight;
        private int mScreenHeight;
        private int mStatusBarHeight;
        private Context mContext;
        private boolean isTextJustify = true;
        /**
         * Width available for text, the measured width minus left and right padding; recomputed at
         * the start of each justified onDraw.
         */
        private int mViewTextWidth;
        public SelectableTextView(Context context) {
            this(context, null);
        }
        public SelectableTextView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }
        public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mContext = context;
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView);
            arr.recycle();
            init();
        }
        /**
         * Returns the x coordinate of the character at index on the given line as per-character
         * justification places it. A newline-only line and the line's first character sit at the
         * left padding, and the line's last character at padding plus mViewTextWidth. Any other
         * character is offset by the natural width of the text before it plus one share of the
         * spare width per preceding character. Example: an 11-character line of natural width 250
         * in 300 px leaves 50 px over 10 gaps, so index lineStart+4 lands at padding + width of
         * the first 4 chars + 20.
         */
        private float calculatorCharPositionToLeft(int line, int index) {
            String text = getText().toString();
            Layout layout = getLayout();
            int lineStart = layout.getLineStart(line);
            int lineEnd = layout.getLineEnd(line);
            String lineStr = text.substring(lineStart, lineEnd);
            float leftPosition = getPaddingLeft();
            if (lineStr.equals("\n")) {
                return leftPosition;
            } else if (lineStart == index) {
                return leftPosition;
            } else if (index == lineEnd - 1) {
                return leftPosition + mViewTextWidth;
            } else {
                float lineWidth = 0f;
                lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                float extraCharSpaceWidth = (mViewTextWidth - lineWidth) / (lineStr.length() - 1);
                String preStr = text.substring(lineStart, index);
                leftPosition += StaticLayout.getDesiredWidth(preStr, getPaint()) + extraCharSpaceWidth * (index - lineStart);
                return leftPosition;
            }
        }
        /**
         * A line that starts with two spaces and is longer than 3 characters is treated as a
         * paragraph start. A two-space indent is drawn, then drawing continues from the third
         * character.
         */
        private void drawJustifyTextForLine(Canvas canvas, String lineStr, float lineWidth, int lineY) {
            float leftPosition = getPaddingLeft();
            if (isFirstLineOfParagraph(lineStr)) {
                String blankStr = "  ";
                canvas.drawText(blankStr, leftPosition, lineY, getPaint());
                leftPosition = leftPosition + StaticLayout.getDesiredWidth(blankStr, getPaint());
                lineStr = lineStr.substring(2);
            }
            if (isContentABC(lineStr)) {
                String[] linesArray = lineStr.split(" ");
                // lineWidth is the natural width of the whole line with the indent included, so
                // the spare space is the same whether or not the indent was drawn separately.
                // Example: 300 px text width, natural width 270 and 4 words gives 10 px added
                // after each word.
                float extraCharSpaceWidth = mViewTextWidth - lineWidth;
                if (linesArray.length > 1) {
                    extraCharSpaceWidth = (mViewTextWidth - lineWidth) / (linesArray.length - 1);
                }
                for (int i = 0; i < linesArray.length; i++) {
                    String s = linesArray[i];
                    s = s + " ";
                    // A line with a single word, or a word containing a Han character that is not
                    // the last word, is spread character by character instead. The word's gap is
                    // divided by its character count minus one and added after each character, and
                    // the appended space counts as a character.
                    if (linesArray.length == 1 || (isContentHanZi(s) && i < linesArray.length - 1)) {
                        int numberOfChars = s.length();
                        float eachCharSpaceWidth = extraCharSpaceWidth;
                        if (numberOfChars > 1) {
                            eachCharSpaceWidth = extraCharSpaceWidth / (numberOfChars - 1);
                        }
                        for (int j = 0; j < numberOfChars; j++) {
                            String gStr = String.valueOf(s.charAt(j));
                            float gWidth = StaticLayout.getDesiredWidth(gStr, getPaint());
                            canvas.drawText(gStr, leftPosition, lineY, getPaint());
                            leftPosition += gWidth + eachCharSpaceWidth;
                        }
                    } else {
                        // Each word is drawn with the trailing space appended above, then the
                        // whole per-word gap is added.
                        float wordWidth = StaticLayout.getDesiredWidth(s, getPaint());
                        canvas.drawText(s, leftPosition, lineY, getPaint());
                        leftPosition += wordWidth + extraCharSpaceWidth;
                    }
                }
            } else {
                // Lines without Latin letters spread the spare width evenly between characters: 11
                // characters with 50 px spare give 5 px after each.
                int textLength = lineStr.length();
                float eachCharSpaceWidth = (mViewTextWidth - lineWidth) / (textLength - 1);
                for (int i = 0; i < textLength; i++) {
                    String gStr = String.valueOf(lineStr.charAt(i));
                    float gWidth = StaticLayout.getDesiredWidth(gStr, getPaint());
                    canvas.drawText(gStr, leftPosition, lineY, getPaint());
                    leftPosition += gWidth + eachCharSpaceWidth;
                }
            }
        }
        /**
         * Draws every Layout line itself, starting at a baseline of top padding plus text size and
         * moving down one getLineHeight per line. Lines ending in a newline, empty lines and the
         * last line are drawn as they are from the left padding, and every other line is
         * justified. Paint colour and drawable state are copied first because this path replaces
         * the TextView's normal drawing.
         */
        private void drawTextWithJustify(Canvas canvas) {
            TextPaint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();
            String stringText = getText().toString();
            int lineOffsetY = (int) (getPaddingTop() + getTextSize());
            float lineWidth = 0;
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                String lineStr = stringText.substring(lineStart, lineEnd);
                lineWidth = StaticLayout.getDesiredWidth(stringText, lineStart, lineEnd, getPaint());
                if (isLineNeedJustify(lineStr)) {
                    if (i == lineCount - 1) {
                        canvas.drawText(lineStr, getPaddingLeft(), lineOffsetY, paint);
                    } else {
                        drawJustifyTextForLine(canvas, lineStr, lineWidth, lineOffsetY);
                    }
                } else {
                    canvas.drawText(lineStr, getPaddingLeft(), lineOffsetY, paint);
                }
                lineOffsetY += getLineHeight();
            }
        }
        /**
         * Reads the status bar height through reflection on the platform's internal dimen class;
         * any failure is printed and leaves the result at 0.
         */
        private int getStatusBarHeight(Context context) {
            int statusHeight = 0;
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusHeight = context.getResources().getDimensionPixelSize(dimenId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusHeight;
        }
        /**
         * Caches the screen height, status bar height and action menu height once at construction,
         * then makes the text selectable with a hidden cursor.
         */
        private void init() {
            mScreenHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
            mStatusBarHeight = getStatusBarHeight(mContext);
            mActionMenuHeight = Utils.dp2px(mContext, 45);
            // init runs from the constructor after field initializers, so isTextJustify is still
            // true here and top gravity is always set. That matches the custom drawing, whose
            // first baseline is measured from the top padding, and a later setTextJustify(false)
            // does not undo it.
            if(isTextJustify) {
                setGravity(Gravity.TOP);
            }
            setTextIsSelectable(true);
            setCursorVisible(false);
        }
        /**
         * True when the text contains at least one ASCII letter anywhere; the surrounding .* is
         * needed because matches() must cover the whole string.
         */
        private boolean isContentABC(String text) {
            String regex = ".*[a-zA-Z]+.*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            return m.matches();
        }
        /**
         * True when any character lies in the range U+4E00 to U+9FA5.
         */
        private boolean isContentHanZi(String text) {
            String regex = ".*[\\u4e00-\\u9fa5]+.*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            return m.matches();
        }
        /**
         * Requires more than three characters, so a line holding only the two-space indent and one
         * character is not treated as a paragraph start.
         */
        private boolean isFirstLineOfParagraph(String lineStr) {
            return lineStr.length() > 3 && lineStr.charAt(0) == ' ' && lineStr.charAt(1) == ' ';
        }
        /**
         * A line ending in '\n' is the last line of its paragraph and stays unstretched; an empty
         * line is never justified.
         */
        private boolean isLineNeedJustify(String lineStr) {
            if (lineStr.length() == 0) {
                return false;
            }
            return lineStr.charAt(lineStr.length() - 1) != '\n';
        }
    /*
  标点符号有两种类型，一种是全角，另一种是半角。中文文字标点一般是全角的，
  这一类有 ，。！？“”""'':;（）｛｝、~ 等等。英文和数字一般是半角字符，
  这一类标点有 ,."':;?""!~@#$%^&*()_+-={}|[]\<>/
   */
        private boolean isUnicodeSymbol(String text) {
            String regex = ".*[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]$+.*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            return m.matches();
        }
        @Override
        public void onDraw(Canvas canvas) {
            // With justification off the normal TextView drawing is used; otherwise super.onDraw
            // never runs and all text comes from drawTextWithJustify.
            if(!isTextJustify) {
                super.onDraw(canvas);
                return;
            }
            mViewTextWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            drawTextWithJustify(canvas);
        }
        /**
         * The new mode applies from the next onDraw; this setter does not request a redraw itself.
         */
        public void setTextJustify(boolean isTextJustify) {
            this.isTextJustify = isTextJustify;
        }
    }
