/*
 * Maps between char offsets and pixel boxes in a TextView; getTextViewSelectionByTouch tests each
 * char's box from getTextViewSelectionRect until one contains the touch point.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

public class TextViewUtils {

    public static Rect getTextViewSelectionRect(TextView textView, int textIndex) {

        // The view must be laid out, since getLayout() is null before layout, and textIndex must
        // be below the text length.
        Layout layout = textView.getLayout();

        Rect rect = new Rect();

        int line = layout.getLineForOffset(textIndex);

        layout.getLineBounds(line, rect);

        int height = rect.bottom;//y坐标的下边
        int y = rect.top;//y坐标的上边

        int startLeft = (int) layout.getPrimaryHorizontal(textIndex);//x坐标的左边
        int endRight = (int) layout.getSecondaryHorizontal(textIndex);//x坐标的右边

        // When both horizontal positions agree, the box would have no width, so the char's
        // measured width is added.
        if (startLeft == endRight) {//左右相同时，右边加上该字符的宽度

            String lastStr = textView.getText().toString().substring(textIndex, textIndex + 1);

            float strLength = textView.getPaint().measureText(lastStr);

            endRight += (int) strLength;

        }

        int scrollY = textView.getScrollY();

        return new Rect(startLeft, y + scrollY, endRight, height + scrollY);
    }

    //根据坐标获取文字
    public static String getTextViewSelectionByTouch(TextView textView, int x, int y) {
        for (int i = 0; i < textView.getText().length(); i++) {
            Rect textRect = getTextViewSelectionRect(textView, i);

            // The comparisons are strict, so a point exactly on a box edge matches no char; ""
            // means nothing was hit.
            if (x < textRect.right && x > textRect.left && y < textRect.bottom && y > textRect.top) {


                return textView.getText().toString().substring(i, i + 1);

            }

        }

        return "";

    }

}
