/*
 * Reserves space after each list item and paints a drawable in it. getItemOffsets makes the gap
 * and onDraw fills it; both ask hasDivider, so gap and paint agree, and both ask isVertical, so
 * they use the same axis.
 */
package com.jalrolix.mocha.module.kg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable between the rows (or columns) of a linear list; after the last item
 * too when includeLast is set.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean includeLast;

    public DividerDecoration(Context context, int drawableId) {
        this(context, drawableId, false);
    }

    public DividerDecoration(Context context, int drawableId, boolean includeLast) {
        // If the drawable lookup yields null, neither offsets nor drawing happen.
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.includeLast = includeLast;
    }

    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Layout managers that are not a LinearLayoutManager count as vertical; GridLayoutManager
        // is a subclass, so a grid uses its own orientation.
        return !(lm instanceof LinearLayoutManager)
                || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // Views without an adapter position, such as ones being removed, get no divider. With 5
        // items, positions 0 to 3 get one, and position 4 gets one only when includeLast is set.
        return position != RecyclerView.NO_POSITION && (includeLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (divider == null || !hasDivider(view, parent, state)) {
            outRect.setEmpty();
            return;
        }
        if (isVertical(parent)) {
            // Vertical lists grow each item's bottom edge by the drawable's height; horizontal
            // lists grow the right edge by its width.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The divider starts past the child's bottom margin, inside the gap getItemOffsets
                // added, and spans the parent's width minus its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
