/*
 * Keeps a row of dots in step with an adapter through a data observer, with at most MAX_INDICATORS
 * dots. onPageSelected picks which window of pages the dots show, highlights the selected page and
 * shrinks an edge dot when more pages lie beyond it. The view does not follow scrolling itself:
 * the owner must call onPageSelected when the page changes.
 */
package com.jalrolix.mocha.ui.view.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots for the pages of a snapping RecyclerView, the selected page highlighted. With more
 * pages than dots, only a window of dots around the selected page is shown and the dots at an edge
 * with more pages behind it are drawn smaller.
 */
public class OverflowPagerIndicator extends LinearLayout {

    /**
     * With more pages than this, the dots show a window of the pages.
     */
    private static final int MAX_INDICATORS = 9;
    private static final int INDICATOR_SIZE_DIP = 6;
    private static final int INDICATOR_MARGIN_DIP = 3;
    private static final float ALPHA_SELECTED = 1f;
    private static final float ALPHA_NORMAL = 0.4f;
    private static final float SCALE_NORMAL = 1f;
    private static final float SCALE_EDGE = 0.5f;

    /**
     * Number of pages; can exceed the number of dots.
     */
    private int indicatorCount;
    /**
     * Reapplied after each rebuild, so the highlight survives data changes.
     */
    private int lastSelected;
    private int indicatorSize;
    private int indicatorMargin;
    private RecyclerView.Adapter<?> adapter;

    /**
     * Only these three events are handled; each one rebuilds the dots if the page count no longer
     * matches them.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateIndicatorsCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateIndicatorsCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateIndicatorsCount();
        }
    };

    public OverflowPagerIndicator(Context context) {
        super(context);
        init();
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        indicatorSize = dpToPx(INDICATOR_SIZE_DIP);
        indicatorMargin = dpToPx(INDICATOR_MARGIN_DIP);
    }

    /**
     * Follows the adapter of the list: the dots are rebuilt whenever its data changes. The adapter
     * must be set on the list before.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Unregistering first stops a previously attached adapter from updating this indicator.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        // The adapter is read only now, so an adapter set on the list later is not followed.
        this.adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        lastSelected = 0;
        updateIndicatorsCount();
    }

    public void onPageSelected(int position) {
        if (indicatorCount <= 0) {
            return;
        }
        // Out-of-range positions are clamped, for example -1 to 0.
        position = Math.max(0, Math.min(position, indicatorCount - 1));
        lastSelected = position;
        int shown = getChildCount();
        int start = 0;
        if (indicatorCount > shown) {
            // Example: 20 pages, 9 dots. Position 12 gives start min(8, 11) = 8, so the dots show
            // pages 8 to 16. Position 2 gives 0; position 19 gives min(15, 11) = 11.
            start = Math.max(0, Math.min(position - shown / 2, indicatorCount - shown));
        }
        for (int i = 0; i < shown; i++) {
            View dot = getChildAt(i);
            int page = start + i;
            dot.setAlpha(page == position ? ALPHA_SELECTED : ALPHA_NORMAL);
            boolean moreBefore = i == 0 && start > 0;
            // With start 8 of 20 pages, the first dot shrinks because pages 0 to 7 lie before it,
            // and the last shrinks because 8 + 9 < 20.
            boolean moreAfter = i == shown - 1 && start + shown < indicatorCount;
            float scale = moreBefore || moreAfter ? SCALE_EDGE : SCALE_NORMAL;
            dot.setScaleX(scale);
            dot.setScaleY(scale);
        }
    }

    private void updateIndicatorsCount() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        // The dots are rebuilt only when the count or the number of dots differs; otherwise the
        // existing dots are kept.
        if (count != indicatorCount || getChildCount() != Math.min(count, MAX_INDICATORS)) {
            indicatorCount = count;
            removeAllViews();
            for (int i = 0; i < Math.min(count, MAX_INDICATORS); i++) {
                addView(createDot());
            }
        }
        // A single page needs no indicator.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        // Restyles the current dots and clamps the remembered selection to the new page count.
        onPageSelected(lastSelected);
    }

    /**
     * A white oval whose alpha and scale are set later by onPageSelected.
     */
    private View createDot() {
        View dot = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.WHITE);
        dot.setBackground(shape);
        LayoutParams params = new LayoutParams(indicatorSize, indicatorSize);
        params.setMargins(indicatorMargin, 0, indicatorMargin, 0);
        dot.setLayoutParams(params);
        return dot;
    }

    private int dpToPx(int dp) {
        // The cast rounds the pixel value down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
