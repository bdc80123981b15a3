/*
 * Text view that gives press feedback by tinting its background, fading its text, or both. The
 * choice comes from a filtration mode read from the TextFilterView styleable: 0 is both, 1 is text
 * only, 2 is background only, and 1 is used when the attribute is unset. The constructor records
 * the starting text color as the default. The setTextColor overrides keep that default current,
 * and setPressed derives the pressed look from it and restores it on release.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * <pre>
 *     desc   : 文字筛选View
 * </pre>
 */
public class TextFilterView
        extends AppCompatTextView {


    private static final int FILTRATION_BOTH       = 0;
    private static final int FILTRATION_TEXT       = 1;
    private static final int FILTRATION_BACKGROUND = 2;


    /**
     * Last text color set while not pressed; setPressed fades from and restores to this value.
     */
    private int mDefaultColor;
    private int mFiltration;


    public TextFilterView(Context context) {
        this(context, null, 0);
    }


    private void setDefaultColor(int defaultColor) {
        mDefaultColor = defaultColor;
    }


    public int getDefaultColor() {
        return mDefaultColor;
    }


    public int getFiltration() {
        return this.mFiltration;
    }


    public void setFiltration(int filtration) {
        this.mFiltration = filtration;
    }


    @Override
    public void setTextColor(ColorStateList colors) {
        int filtration = getFiltration();
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            // While pressed the new color is dropped, so a color applied mid-press can't replace
            // the remembered default or the faded press color.
            if (isPressed()) {
                return;
            }
            super.setTextColor(colors);
            setDefaultColor(getCurrentTextColor());
        }
        else {
            super.setTextColor(colors);
        }
    }


    @Override
    public void setTextColor(int color) {
        int filtration = getFiltration();
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            if (isPressed()) {
                return;
            }
            super.setTextColor(color);
            setDefaultColor(getCurrentTextColor());
        }
        else {
            super.setTextColor(color);
        }
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (isInEditMode()) { return; }

        int filtration = getFiltration();

        // Background modes: pressing multiplies the background by a grey, darker in dark mode, and
        // releasing removes the filter; a view without a background is left alone.
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_BACKGROUND) {
            Drawable background = getBackground();
            if (background != null) {
                if (pressed) {
                    background.setColorFilter(PersonPre.getDark() ? 0xff666666 : 0xfff0eff4, PorterDuff.Mode.MULTIPLY);
                }
                else {
                    background.clearColorFilter();
                }
            }
        }

        // Text modes call super.setTextColor rather than this class's overrides, so the pressed
        // color never becomes the new default.
        if (filtration == FILTRATION_BOTH || filtration == FILTRATION_TEXT) {
            if (pressed) {
                // 获取文本颜色的透明度
                int colorAlpha = Color.alpha(getDefaultColor());
                // 透明度低于一半时加倍，否则减半
                if (colorAlpha < Color.alpha(0x80ffffff)) {
                    // Example: a default alpha of 100 becomes 200, while a fully opaque 255
                    // becomes 127.
                    colorAlpha = colorAlpha * 2;
                }
                else {
                    colorAlpha = colorAlpha / 2;
                }

                // 将透明度限制在有效范围内
                int alphaMax = Color.alpha(0xffffffff);
                int alphaMin = Color.alpha(0x00);
                // Doubling only happens below 128, so it tops out at 254, and halving can't go
                // below 0; these bounds only guard the 0 to 255 range.
                if (colorAlpha > alphaMax) { colorAlpha = alphaMax; }
                else if (colorAlpha < alphaMin) { colorAlpha = alphaMin; }

                // 设置字体颜色透明度
                super.setTextColor(ColorStateList.valueOf(getDefaultColor())
                        .withAlpha(colorAlpha)
                        .getDefaultColor());
            }
            else {
                // 恢复字体颜色透明度
                super.setTextColor(getDefaultColor());
            }
        }
    }


    public TextFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TextFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The superclass constructor has already applied any XML text color, so this captures it
        // as the default.
        setDefaultColor(getCurrentTextColor());

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextFilterView);
        // Reads index 0 of the styleable, defaulting to text-only feedback when the attribute is
        // absent.
        setFiltration(array.getInt(0, FILTRATION_TEXT));
        array.recycle();   // 注意此处使用完后要进行资源回收
    }
}
