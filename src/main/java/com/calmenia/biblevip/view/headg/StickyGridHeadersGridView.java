/*
 * Wraps a StickyGridHeadersSimpleAdapter in HeaderGridAdapter, which lays the delegate's items out
 * as a flat list of grid cells, with header and filler cells inserted so that each section begins
 * a row. The cell list is rebuilt whenever the delegate reports a change or the measured column
 * count changes, and setOnItemClickListener maps grid positions back to delegate positions through
 * that same list. HeaderCell widens each header across its row, and FillerCell sizes the empty
 * cells after it.
 */
package com.calmenia.biblevip.view.headg;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows. Given a StickyGridHeadersSimpleAdapter, each section (consecutive
 * items with one header id) starts on a new row under a header that spans the whole row. Item
 * clicks report positions of the given adapter; headers and the cells that fill rows are not
 * clickable.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeaderGridAdapter headerAdapter;
    private OnItemClickListener itemClickListener;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper unregisters from its delegate so it stops rebuilding for an adapter no
        // longer shown.
        if (headerAdapter != null) {
            headerAdapter.release();
            headerAdapter = null;
        }
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            // At least one column is used because rebuild pads rows with cells.size() %
            // numColumns; onMeasure later corrects the count.
            headerAdapter = new HeaderGridAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, getNumColumns()));
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // The listener is wrapped so it gets delegate positions; headerAdapter is read at click
        // time, so a listener set before setAdapter still maps correctly, and a null listener
        // clears the grid's own.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (headerAdapter == null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                    return;
                }
                int itemPosition = headerAdapter.itemPosition(position);
                // Header and filler positions map to -1 and are dropped; the id comes from the
                // delegate to match the reported position.
                if (itemPosition >= 0) {
                    itemClickListener.onItemClick(parent, view, itemPosition, headerAdapter.delegate.getItemId(itemPosition));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring (auto_fit); sections are rebuilt for it.
        int columns = getNumColumns();
        // A second measure runs only when the count differs, so the rebuilt cells are laid out in
        // the same pass; e.g. a grid first built with 1 column that measures to 4 rebuilds its
        // cells for 4.
        if (headerAdapter != null && columns > 0 && columns != headerAdapter.numColumns) {
            headerAdapter.setNumColumns(columns);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Width a header takes: the whole row. */
    int rowWidth(int columnWidth) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the grid has a width, the header falls back to the column width times the column
        // count.
        if (width <= 0) {
            width = columnWidth * Math.max(1, getNumColumns());
        }
        return width;
    }

    /** Holds a header view and measures it to the width of the whole row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = rowWidth(MeasureSpec.getSize(widthMeasureSpec));
            // Forcing an exact width lets the header extend past its own column across the row;
            // the rest of that row is fillers, so nothing sits under it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell that completes a row. It takes the height of the cell left of it, so the row
     * below starts under the tallest cell.
     */
    private static class FillerCell extends View {
        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    // A filler right after a header takes the header's height, so the next
                    // section's items start below it; with no cell before it the filler is 0 high.
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderGridAdapter extends BaseAdapter {
        static final int HEADER = -1;
        static final int FILLER = -2;

        final StickyGridHeadersSimpleAdapter delegate;
        int numColumns;
        /** Per grid cell: an item position, HEADER - first item of the section, or FILLER. */
        final List<int[]> cells = new ArrayList<>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Cells are rebuilt before the grid is notified, so getCount already matches the
                // delegate's new data.
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        HeaderGridAdapter(StickyGridHeadersSimpleAdapter delegate, int numColumns) {
            this.delegate = delegate;
            this.numColumns = numColumns;
            delegate.registerDataSetObserver(observer);
            rebuild();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        void setNumColumns(int columns) {
            numColumns = columns;
            rebuild();
            notifyDataSetChanged();
        }

        void rebuild() {
            cells.clear();
            int count = delegate.getCount();
            for (int i = 0; i < count; i++) {
                // A section starts where the header id differs from the previous item's. Example
                // with 3 columns and ids A, A, B: header at 0, fillers at 1 and 2, items 0 and 1
                // at 3 and 4, one filler at 5, header at 6, fillers at 7 and 8, item 2 at 9, ten
                // cells in all.
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    // Finish the previous section's row, then a header row.
                    while (cells.size() % numColumns != 0) {
                        cells.add(new int[]{FILLER, -1});
                    }
                    cells.add(new int[]{HEADER, i});
                    while (cells.size() % numColumns != 0) {
                        cells.add(new int[]{FILLER, -1});
                    }
                }
                cells.add(new int[]{i, i});
            }
        }

        /** The given adapter's position at a grid position, or -1 for headers and fillers. */
        int itemPosition(int position) {
            if (position < 0 || position >= cells.size()) {
                return -1;
            }
            int kind = cells.get(position)[0];
            return kind >= 0 ? kind : -1;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemPosition(position);
            return item >= 0 ? delegate.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemPosition(position);
            return item >= 0 ? delegate.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled per position, which turns off headers, fillers
            // and disabled delegate items.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemPosition(position);
            return item >= 0 && delegate.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types follow the delegate's own, one for headers and one for fillers, so
            // recycled views come back only to cells of their kind.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = cells.get(position)[0];
            if (kind == HEADER) {
                return delegate.getViewTypeCount();
            }
            if (kind == FILLER) {
                return delegate.getViewTypeCount() + 1;
            }
            return delegate.getItemViewType(kind);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = cells.get(position);
            if (cell[0] == HEADER) {
                HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                View header = delegate.getHeaderView(cell[1], old, holder);
                // The delegate receives the header view already held, for reuse; the holder's
                // content is swapped only when a different view comes back.
                if (header != old) {
                    holder.removeAllViews();
                    if (header != null) {
                        holder.addView(header);
                    }
                }
                return holder;
            }
            if (cell[0] == FILLER) {
                return convertView instanceof FillerCell ? convertView : new FillerCell(parent.getContext());
            }
            return delegate.getView(cell[0], convertView, parent);
        }
    }
}
