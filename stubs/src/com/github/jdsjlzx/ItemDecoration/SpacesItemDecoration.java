/* Stand-in for the unserved LRecyclerView library: even gaps between the items of a grid (or list)
   of spanCount columns, filled with a colour; the rows LRecyclerViewAdapter adds get none. */
package com.github.jdsjlzx.ItemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;
    private final int mSpanCount;
    private final Paint mPaint;

    private SpacesItemDecoration(int horizontal, int vertical, int spanCount, int color) {
        mHorizontal = horizontal;
        mVertical = vertical;
        mSpanCount = Math.max(spanCount, 1);
        if (color != 0) {
            mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint = null;
        }
    }

    /** horizontal and vertical are the gaps in px, color an ARGB colour (0: none drawn). */
    public static SpacesItemDecoration newInstance(int horizontal, int vertical, int spanCount, int color) {
        return new SpacesItemDecoration(horizontal, vertical, spanCount, color);
    }

    /** The item's index among the items (headers not counted), or -1 for a row the wrapper adds. */
    private static int itemIndex(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof LRecyclerViewAdapter) {
            LRecyclerViewAdapter wrapper = (LRecyclerViewAdapter) adapter;
            if (wrapper.isHeaderOrFooter(position)) {
                return -1;
            }
            return position - firstItemPosition(wrapper);
        }
        return position;
    }

    private static int firstItemPosition(LRecyclerViewAdapter wrapper) {
        int position = 0;
        while (position < wrapper.getItemCount() && wrapper.isHeaderOrFooter(position)) {
            position++;
        }
        return position;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = itemIndex(parent, view);
        if (index < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = index % mSpanCount;
        // Each column gives up the same width, so the items stay equally wide.
        outRect.left = column * mHorizontal / mSpanCount;
        outRect.right = mHorizontal - (column + 1) * mHorizontal / mSpanCount;
        outRect.top = index < mSpanCount ? 0 : mVertical;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (itemIndex(parent, child) < 0) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, offsets);
            int left = child.getLeft(), top = child.getTop(), right = child.getRight(), bottom = child.getBottom();
            c.drawRect(offsets.left, offsets.top, offsets.right, top, mPaint);
            c.drawRect(offsets.left, top, left, bottom, mPaint);
            c.drawRect(right, top, offsets.right, bottom, mPaint);
            c.drawRect(offsets.left, bottom, offsets.right, offsets.bottom, mPaint);
        }
    }
}
