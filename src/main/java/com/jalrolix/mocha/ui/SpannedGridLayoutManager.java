/*
 * Lays out and scrolls a vertical grid of variable-size tiles. onLayoutChildren has
 * computeItemRects build one rectangle per adapter position in content coordinates, then fill
 * attaches only the items overlapping the window scrollOffset..scrollOffset + height, shifted up
 * by scrollOffset. Scrolling changes scrollOffset and calls fill again without re-packing, so
 * itemRects come from the last layout pass.
 */
package com.jalrolix.mocha.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Vertical grid whose items may span several columns and rows (e.g. a 2x2 tile among 1x1
 * tiles). Items are packed in adapter order into the first free place that fits, scanning rows
 * top to bottom and columns left to right. Cells are (width / columns) wide and
 * (cell width / cellAspectRatio) high.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /** How many columns and rows one item covers. */
    public static class SpanSize {
        final int columnSpan;
        final int rowSpan;

        public SpanSize(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    /** Gives the span of the item at an adapter position. */
    public interface SpanSizeLookup {
        SpanSize getSpanSize(int position);
    }

    private final SpanSizeLookup spanSizeLookup;
    private final int columns;
    private final float cellAspectRatio;
    /**
     * One rectangle per adapter position, in content coordinates including padding; rebuilt on
     * every layout pass.
     */
    private final ArrayList<Rect> itemRects = new ArrayList<>();
    /**
     * Height of the packed rows plus vertical padding; the scroll limit is this minus the view
     * height.
     */
    private int contentHeight;
    private int scrollOffset;
    /**
     * Range of positions attached by the last fill; NO_POSITION when none was.
     */
    private int firstVisiblePosition = RecyclerView.NO_POSITION;
    private int lastVisiblePosition = RecyclerView.NO_POSITION;

    public SpannedGridLayoutManager(SpanSizeLookup spanSizeLookup, int columns, float cellAspectRatio) {
        this.spanSizeLookup = spanSizeLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

    private void computeItemRects(int itemCount) {
        itemRects.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 300 px wide, 3 columns and cellAspectRatio 1.25 give cells 100 px wide and 80
        // px high. columns is a divisor here, so it has to be positive.
        int cellWidth = width / columns;
        int cellHeight = Math.round(cellWidth / cellAspectRatio);
        // taken[row][col] marks occupied cells; rows past the end of the list count as free, so
        // the search below always ends.
        ArrayList<boolean[]> taken = new ArrayList<>();
        int startRow = 0;
        for (int position = 0; position < itemCount; position++) {
            SpanSize span = spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : null;
            // A column span is clamped to 1..columns so the item fits across a row; a row span is
            // at least 1.
            int colSpan = span != null ? Math.max(1, Math.min(columns, span.columnSpan)) : 1;
            int rowSpan = span != null ? Math.max(1, span.rowSpan) : 1;
            // The search starts at the first row with a free cell. Example, 3 columns: a 2x2 item
            // fills columns 0-1 of rows 0-1, the next 1x1 items land at (0,2) and (1,2), then row
            // 2 starts.
            int row = startRow;
            int col = 0;
            while (true) {
                boolean fits = col + colSpan <= columns;
                for (int r = row; fits && r < row + rowSpan; r++) {
                    for (int c = col; c < col + colSpan; c++) {
                        if (r < taken.size() && taken.get(r)[c]) {
                            fits = false;
                            break;
                        }
                    }
                }
                if (fits) {
                    break;
                }
                // Moves right, wrapping to the next row once the span would cross the last column.
                col++;
                if (col + colSpan > columns) {
                    col = 0;
                    row++;
                }
            }
            for (int r = row; r < row + rowSpan; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = col; c < col + colSpan; c++) {
                    taken.get(r)[c] = true;
                }
            }
            // rows above the first one with a free cell are full: later items start there
            while (startRow < taken.size() && isFull(taken.get(startRow))) {
                startRow++;
            }
            int left = getPaddingLeft() + col * cellWidth;
            int top = getPaddingTop() + row * cellHeight;
            itemRects.add(new Rect(left, top, left + colSpan * cellWidth, top + rowSpan * cellHeight));
        }
        // Every row holding any cell counts, so a partly filled last row still adds a full cell
        // height.
        contentHeight = taken.size() * cellHeight + getPaddingTop() + getPaddingBottom();
    }

    private static boolean isFull(boolean[] row) {
        for (boolean cell : row) {
            if (!cell) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            itemRects.clear();
            contentHeight = 0;
            scrollOffset = 0;
            firstVisiblePosition = lastVisiblePosition = RecyclerView.NO_POSITION;
            return;
        }
        computeItemRects(itemCount);
        // Keeps the offset valid after the data or size changed: with content 1000 and height 600
        // it stays within 0..400.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, contentHeight - getHeight())));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Each pass detaches all children and re-adds only the visible ones; views not reused are
        // recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int top = scrollOffset;
        int bottom = scrollOffset + getHeight();
        firstVisiblePosition = lastVisiblePosition = RecyclerView.NO_POSITION;
        for (int position = 0; position < itemRects.size(); position++) {
            Rect rect = itemRects.get(position);
            // Skips items wholly above or below the window; an edge that only touches it counts as
            // outside.
            if (rect.bottom <= top || rect.top >= bottom) {
                continue;
            }
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = position;
            }
            lastVisiblePosition = position;
            View view = recycler.getViewForPosition(position);
            addView(view);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
            layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
        }
        // Iterates over a copy because recycling a scrapped view takes it out of the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int maxOffset = Math.max(0, contentHeight - getHeight());
        // Returns what was actually scrolled: at offset 380 with a limit of 400, dy 50 moves by
        // 20.
        int newOffset = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < itemRects.size()) {
            // Puts the item's top row at the top of the padded area; the following layout pass
            // clamps the offset if the content ends sooner.
            scrollOffset = itemRects.get(position).top - getPaddingTop();
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // These three values feed the scrollbar: position, visible height and total height in
        // pixels.
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
