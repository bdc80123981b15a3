/*
 * Keeps the field's compound drawables in step with its text: the left slot holds whatever icon
 * was set, and the right slot holds the delete image only while the field is not empty. Both
 * setters and every text change go through refreshDrawables. A release over the right edge clears
 * the text, which fires the watcher and so removes the delete image again.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with an icon on the left and, while it holds text, a delete image on the right that
 * clears it.
 */
public class ClearableEditTextWithIcon extends AppCompatEditText {
    private Drawable iconDrawable;
    private Drawable deleteDrawable;

    public ClearableEditTextWithIcon(Context context) {
        this(context, null);
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshDrawables();
            }
        });
    }

    public void setIconResource(int resId) {
        iconDrawable = ContextCompat.getDrawable(getContext(), resId);
        refreshDrawables();
    }

    public void setDeleteImage(int resId) {
        deleteDrawable = ContextCompat.getDrawable(getContext(), resId);
        refreshDrawables();
    }

    private void refreshDrawables() {
        // Null when no delete image is set or the field is empty, so the right slot is emptied
        // rather than left showing an old image.
        Drawable right = (deleteDrawable != null && length() > 0) ? deleteDrawable : null;
        setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, right, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && deleteDrawable != null && length() > 0) {
            int width = deleteDrawable.getIntrinsicWidth();
            // The hit area is a strip as wide as the delete image, just inside the right padding;
            // e.g. a 300 px wide view with 20 px right padding and a 40 px image takes releases at
            // x ≥ 240. Only ACTION_UP is checked, so down and move events still reach the
            // superclass.
            if (event.getX() >= getWidth() - getPaddingRight() - width) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
