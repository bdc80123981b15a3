/*
 * Custom View that draws the toString of list items in rows centred horizontally, with
 * selectedPosition on the middle row. Finger moves add to scrollOffset. Whenever the offset passes
 * half a row, the selection steps by one and the offset is pulled back by a row, so the two fields
 * together describe where the list sits. On release the offset is zeroed, snapping to the current
 * item. Each setter calls invalidate to redraw.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the centre row is the selected one, drawn in its own colour;
 * dragging scrolls it and it settles on the nearest item.
 */
public class WheelPicker extends View implements IWheelPicker {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setData swaps a null list for an empty one.
     */
    private List<?> data = new ArrayList<>();
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int selectedPosition;
    /**
     * Pixel shift of every row from its resting place. Moves keep it within half a row, except
     * when the first or last item is selected.
     */
    private float scrollOffset;
    private float lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Pulls the selection back inside a shorter list. With an empty list, max(0, -1) gives 0.
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        scrollOffset = 0;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        // Clamps into range. With 10 items, 15 becomes 9 and -3 becomes 0; with no items, max(0,
        // min(position, -1)) gives 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    private float itemHeight() {
        // Before layout the height is 0, so it falls back to twice the text size. After layout a
        // 500px-tall view gets 100px rows.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of twice the text size, for example 54px text giving 540px.
        // resolveSize lets the parent's spec cap or override that height.
        int height = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // With five visible rows, i runs from -3 to 3 (-5 / 2 is -2 in integer maths). The extra
        // row on each side keeps items sliding in during a drag from popping into view.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selectedPosition + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * h + scrollOffset;
            // The middle row loses the selected colour once it has moved half a row away.
            paint.setColor(i == 0 && Math.abs(scrollOffset) < h / 2 ? selectedItemTextColor : itemTextColor);
            // Subtracting half of descent plus ascent centres the glyphs on y rather than sitting
            // them on it.
            canvas.drawText(String.valueOf(data.get(index)), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Example with 100px rows: an offset of 130 selects the previous item and leaves
                // 30. At index 0 the loop stops, so the offset can keep growing past the first
                // item.
                while (scrollOffset > h / 2 && selectedPosition > 0) {
                    selectedPosition--;
                    scrollOffset -= h;
                }
                while (scrollOffset < -h / 2 && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    scrollOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps straight to the selected item, with no animation.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
