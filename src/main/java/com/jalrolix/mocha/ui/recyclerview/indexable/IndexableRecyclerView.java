/*
 * Draws a column of section labels over the right edge of the list and turns touches on that strip
 * into jumps to the section's first item. refreshSections caches the sections of a SectionIndexer
 * adapter, so it must run again when the data changes. draw and both touch handlers check
 * isIndexShown before doing anything. A down press inside the strip is intercepted from the child
 * rows, and touchingIndex then routes each move to scrollToSectionAt until the finger lifts.
 */
package com.jalrolix.mocha.ui.recyclerview.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a fast-scroll index bar on its right edge: the sections of a SectionIndexer
 * adapter (e.g. the first letters of contact names) are drawn top to bottom, and touching one
 * scrolls to its first item. The bar is hidden while searching, or when the adapter gives no
 * sections.
 */
public class IndexableRecyclerView extends RecyclerView {

    private SectionIndexer indexer;
    private Object[] sections;
    private boolean hideFastScroll;
    /**
     * Set by a down press inside the strip and cleared on up or cancel. While it is set, the index
     * consumes every event of the gesture, even after the finger leaves the strip.
     */
    private boolean touchingIndex;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barWidth;

    public IndexableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The strip is 20dp wide and the labels are 11dp, which is 60 px and 33 px at density 3.
        barWidth = 20 * density;
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setHideFastScroll(boolean hide) {
        hideFastScroll = hide;
        invalidate();
    }

    /** Shows this adapter and takes the index from it when it is a SectionIndexer. */
    public void setIndexAdapter(Adapter adapter) {
        setAdapter(adapter);
        refreshSections(adapter);
    }

    public void setIndexedAdapter(Adapter adapter) {
        refreshSections(adapter);
    }

    /** Reads the sections again (the adapter's data changed). */
    public void refreshSections(Object adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        sections = indexer != null ? indexer.getSections() : null;
        invalidate();
    }

    private boolean isIndexShown() {
        return !hideFastScroll && sections != null && sections.length > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isIndexShown()) {
            return;
        }
        // Each section gets an equal slice of the full height; 26 sections on a 1040 px view give
        // 40 px cells.
        float cellHeight = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the glyph sits centred in its cell.
            float y = cellHeight * i + cellHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true sends the down event, and the rest of the gesture, to this view's
        // onTouchEvent instead of a child row.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isIndexShown() && e.getX() >= getWidth() - barWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isIndexShown()) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && e.getX() >= getWidth() - barWidth) {
                touchingIndex = true;
            }
            if (touchingIndex) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touchingIndex = false;
                } else {
                    scrollToSectionAt(e.getY());
                }
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    private void scrollToSectionAt(float y) {
        // Touch y maps proportionally to a section and is then clamped. For example, y 1100 on a
        // 1040 px view with 26 sections gives 27, which is clamped to 25, the last section.
        int section = (int) (y / getHeight() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        int position = indexer.getPositionForSection(section);
        if (position >= 0) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof androidx.recyclerview.widget.LinearLayoutManager) {
                ((androidx.recyclerview.widget.LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
    }
}
