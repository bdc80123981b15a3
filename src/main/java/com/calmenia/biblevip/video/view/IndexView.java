/*
 * Draws a vertical list of letters, each in an equal slice of the view's height, and maps a touch
 * to the slice under the finger. On down or move, it highlights that letter, moves and updates the
 * DropView and tells the listener, but only when the slice changed. Up or cancel clears the
 * highlight and hides the DropView. Colours follow the dark-mode setting from PersonPre on every
 * draw.
 */
package com.calmenia.biblevip.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index drawn top to bottom. Touching or sliding over it picks the letter under the
 * finger: the listener hears it once per change, and the DropView shows it level with the finger
 * until the finger lifts.
 */
public class IndexView extends View {

    public interface OnWordsChangeListener {
        void onWordsChange(String words);
    }

    private List<String> words = new ArrayList<>();
    private DropView dropView;
    private OnWordsChangeListener listener;
    /**
     * -1 while no finger is down; otherwise the highlighted index.
     */
    private int touchIndex = -1;
    private final Paint paint;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtil.dip2px(12));
    }

    public void setDropView(DropView dropView) {
        this.dropView = dropView;
    }

    public void setOnWordsChangeListener(OnWordsChangeListener listener) {
        this.listener = listener;
    }

    /** The list itself is kept: changes made to it show after the next setWords. */
    public void setWords(List<String> words) {
        this.words = words == null ? new ArrayList<String>() : words;
        touchIndex = -1;
        // The new list may have a different number of slices, so both layout and drawing are
        // redone.
        requestLayout();
        invalidate();
    }

    public List<String> getWords() {
        return words;
    }

    private float cellHeight() {
        // For example, a 260 px high view with 26 letters gives slices 10 px high.
        return words.isEmpty() ? 0 : (float) getHeight() / words.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if (i == touchIndex) {
                paint.setColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            } else {
                paint.setColor(PersonPre.getDark() ? Color.LTGRAY : Color.DKGRAY);
            }
            float x = (getWidth() - paint.measureText(word)) / 2f;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Shifts the baseline from the slice middle by half of ascent plus descent, so the
            // glyphs sit centred in their slice.
            float y = cell * i + cell / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(word, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (words.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 10 px slices, a finger at y 35 gives index 3. A finger dragged above or
                // below the view is clamped to the first or last letter.
                int index = (int) (event.getY() / cellHeight());
                index = Math.max(0, Math.min(words.size() - 1, index));
                if (index != touchIndex) {
                    touchIndex = index;
                    String word = words.get(index);
                    if (dropView != null) {
                        // Adding getTop turns the touch into parent coordinates, which match the
                        // DropView's when both share a parent; subtracting half its height centres
                        // it on the finger.
                        dropView.setY(getTop() + event.getY() - dropView.getHeight() / 2f);
                        dropView.setWord(word);
                    }
                    if (listener != null) {
                        listener.onWordsChange(word);
                    }
                    invalidate();
                }
                // Claiming the down event keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                if (dropView != null) {
                    dropView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
