/*
 * Darkens an image view while it is pressed by tinting both its background and its image with a
 * multiply color filter, and removes the tint when the press ends.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按下时变暗的图片控件
 */
public class ImageFilterView extends AppCompatImageView {
    public ImageFilterView(Context context) {
        this(context, null);
    }

    public ImageFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        Drawable drawable = getBackground();
        // Without a background only the image is tinted.
        if (null != drawable) {
            if (pressed) {
                // Multiply darkens every channel; the background gets LTGRAY, a lighter tint than
                // the GRAY used on the image.
                drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
        }

        if (pressed) {
            setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }
}
