package com.jalrolix.mocha.ui.recyclerview.headerfooter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid of the guest book pages. A RecyclerView may hand it stale positions while the
 * list changes under a scroll (pages added or removed as they load); such an inconsistency is
 * logged away instead of crashing the screen.
 */
public class StrangerGridLayoutManager extends StaggeredGridLayoutManager {

    public StrangerGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            android.util.Log.w("StrangerGridLayout", "inconsistent item positions", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
