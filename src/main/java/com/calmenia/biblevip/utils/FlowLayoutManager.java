/*
 * Places every adapter item on each layout pass, filling rows left to right inside the padding and
 * starting a new row when an item would cross the right edge. onLayoutChildren records the total
 * content height. scrollVerticallyBy uses that height to keep the shared vertical offset between
 * zero and the amount by which the content overflows the view.
 */
package com.calmenia.biblevip.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right in rows, starting a new row when the next item does not fit;
 * rows scroll vertically. All items are laid out at once, so it suits short lists.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixels scrolled down from the top; the value is kept across layout passes.
     */
    private int verticalOffset;
    private int totalHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            verticalOffset = 0;
            totalHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int fullWidth = width + params.leftMargin + params.rightMargin;
            int fullHeight = height + params.topMargin + params.bottomMargin;
            // The x > left test puts an item wider than the row alone on a row instead of leaving
            // an empty row. For example, with the right edge at 300 and items 120 wide, the third
            // item would end at 360, so it starts a new row.
            if (x + fullWidth > right && x > left) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y, x + fullWidth, y + fullHeight);
            x += fullWidth;
            rowHeight = Math.max(rowHeight, fullHeight);
        }
        totalHeight = y + rowHeight + getPaddingBottom();
        // Clamps the old offset to the new content height, so a list that shrank is not left
        // scrolled past its end, then shifts the newly placed children by that offset.
        verticalOffset = Math.max(0, Math.min(verticalOffset, totalHeight - getHeight()));
        offsetChildrenVertical(-verticalOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - getHeight());
        // For example, content 1000 high in a 400 view gives maxOffset 600. At offset 550, a dy of
        // 100 moves only 50, and returning 50 tells the RecyclerView how much was consumed.
        int target = Math.max(0, Math.min(maxOffset, verticalOffset + dy));
        int moved = target - verticalOffset;
        verticalOffset = target;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
