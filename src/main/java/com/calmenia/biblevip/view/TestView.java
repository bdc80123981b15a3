/*
 * Custom view that draws a block of text wrapped to the view's width, in a green paint sized from
 * the stored Bible text size; setContent swaps the text and triggers a redraw.
 */
package com.calmenia.biblevip.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

public class TestView extends View {

    private CharSequence content = "";
    private TextPaint textPaint;

    public TestView(Context context) {
        this(context, null);
    }

    public TestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        // The saved size is treated as dp and converted to pixels only here, so a later size
        // change is not picked up by an existing view.
        textPaint.setTextSize(DensityUtil.dip2px(PersonPre.getBibleSize()));
        textPaint.setColor(0xff00ff00);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh StaticLayout is built on every draw, wrapping at getWidth() with normal line
        // spacing and no extra spacing.
        StaticLayout staticLayout = new StaticLayout(content, textPaint, getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);


        staticLayout.draw(canvas);
    }


    public void setContent(CharSequence content) {
        this.content = content;
        invalidate();
    }
}
