/*
 * Cycles a list of strings through a TextSwitcher on the main thread. bindData loads the list and
 * shows the first entry without animation, and startSwitch schedules a self-reposting runnable
 * that advances the shared position index. A tap reports that same index. The factory builds
 * single-line ellipsized TextViews and applies the bound colour once one is set, while
 * bindTextColor also recolours the views that already exist. Detaching from the window removes the
 * pending runnable, and nothing here restarts it on reattach.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextSwitcher that shows its texts in turn, one every interval, and reports each change and a tap
 * on the text shown. The setters return the switcher so they can be chained.
 */
public class CustomTextSwitcher extends TextSwitcher {

    public interface OnTextClick {
        void onClick(int position);
    }

    public interface CustomTextListener {
        void onChangPosition(int position);
    }

    private final List<String> texts = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int textColor;
    /**
     * The factory leaves the default colour alone until a colour has been bound, instead of
     * applying the field's initial 0.
     */
    private boolean hasTextColor;
    /**
     * Index into texts of the entry shown, shared by the runnable, bindData and the click
     * listener.
     */
    private int position;
    private long interval;
    private OnTextClick onTextClick;
    private CustomTextListener customTextListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With zero or one text there is nothing to switch to, but the runnable still reposts
            // itself, so cycling begins once bindData supplies more entries.
            if (texts.size() > 1) {
                // Wraps around: with three texts the index runs 0, 1, 2, 0.
                position = (position + 1) % texts.size();
                setText(texts.get(position));
                if (customTextListener != null) {
                    customTextListener.onChangPosition(position);
                }
            }
            // Reposts after every tick, so the loop stops only when the callback is removed, as
            // onDetachedFromWindow does.
            handler.postDelayed(this, interval);
        }
    };

    public CustomTextSwitcher(Context context) {
        this(context, null);
    }

    public CustomTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                if (hasTextColor) {
                    textView.setTextColor(textColor);
                }
                return textView;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the list is empty, since position would then name no entry.
                if (onTextClick != null && !texts.isEmpty()) {
                    onTextClick.onClick(position);
                }
            }
        });
    }

    public CustomTextSwitcher setInAnimation(int animationId) {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), animationId));
        return this;
    }

    public CustomTextSwitcher setOutAnimation(int animationId) {
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), animationId));
        return this;
    }

    /** Replaces the texts and shows the first. */
    public CustomTextSwitcher bindData(List<String> data) {
        texts.clear();
        if (data != null) {
            texts.addAll(data);
        }
        position = 0;
        // setCurrentText replaces the visible text without running the in and out animations.
        setCurrentText(texts.isEmpty() ? "" : texts.get(0));
        return this;
    }

    public CustomTextSwitcher bindTextColor(int color) {
        textColor = color;
        hasTextColor = true;
        // setFactory in the constructor already created the switcher's views, so they are
        // recoloured here; any view made later gets the stored colour from the factory.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
        return this;
    }

    public CustomTextSwitcher setOnTextClick(OnTextClick onTextClick) {
        this.onTextClick = onTextClick;
        return this;
    }

    public void setCustomTextListener(CustomTextListener listener) {
        customTextListener = listener;
    }

    /** Shows the next text every interval ms, until the view leaves the window. */
    public void startSwitch(long interval) {
        this.interval = interval;
        // Removing the callback first keeps a repeated call from running two loops at once; the
        // new interval applies from then on.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
