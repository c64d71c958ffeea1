/*
 * Keeps the scroll position and the selected item in step. setSeletion scrolls item i to y = i *
 * rowHeight, because the offset padding rows above it put it in the middle row at that position.
 * When a touch ends, snapTask waits for any fling to stop and then rounds the scroll position back
 * to an index. buildRows rebuilds every row whenever the items or the offset change, and onMeasure
 * fixes the height to exactly 2 * offset + 1 rows.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the items are stacked rows in a scroll view, with "offset" empty rows
 * above and below so the first and last items can reach the middle. When a scroll ends the wheel
 * snaps to the nearest row; the row in the middle is the selected one and is drawn darker.
 */
public class WheelView extends ScrollView {
    private static final int ROW_HEIGHT_DP = 40;

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 0;
    private int rowHeight;

    /**
     * Polls every 50 ms until the scroll position is the same on two checks, so a fling that
     * continues after the finger lifts is finished before snapping.
     */
    private final Runnable snapTask = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // Reset so the next snap again needs at least one extra check before it settles.
            lastY = -1;
            // Example: rowHeight 80 px with y = 130 gives 1.625, which rounds to index 2;
            // setSeletion also clamps the index to the list.
            int index = Math.round(y / (float) rowHeight);
            setSeletion(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        // 40 dp converted to pixels for this screen; every row and the measured height are based
        // on it.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        buildRows();
    }

    public List<String> getItems() {
        return items;
    }

    /** Number of rows shown above and below the selected one. */
    public void setOffset(int offset) {
        // Negative values become 0, which leaves a single visible row.
        this.offset = Math.max(0, offset);
        buildRows();
    }

    public int getOffset() {
        return offset;
    }

    /** Selects an item (clamped to the list) and scrolls it to the middle. */
    public void setSeletion(int index) {
        // With no items the selection is left alone, and getSeletedItem returns null.
        if (items.isEmpty()) return;
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        final int y = selectedIndex * rowHeight;
        // Posted instead of run at once, so that rows just added by buildRows can be laid out
        // before the scroll happens.
        post(() -> smoothScrollTo(0, y));
        refreshRowColors();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private void buildRows() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        for (String item : items) {
            container.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        // A selection past the end of a new, shorter list falls back to the first item.
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        setSeletion(selectedIndex);
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setText(text);
        return row;
    }

    private void refreshRowColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView row = (TextView) container.getChildAt(i);
            // Child i shows item i - offset; the padding rows above give negative values and those
            // below give values past the list, so only the selected item is drawn black.
            row.setTextColor(i - offset == selectedIndex ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: offset 1 gives three rows, the selected one in the middle. The parent's height
        // request is ignored.
        int height = rowHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Any pending snap is dropped, so only one polling chain runs at a time.
            removeCallbacks(snapTask);
            postDelayed(snapTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
