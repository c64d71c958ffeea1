package com.jalrolix.mocha.module.kg.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.LogHelper;

/**
 * A GridLayoutManager that survives the adapter's data changing under a running layout pass
 * ("Inconsistency detected" IndexOutOfBoundsException): the pass is dropped and logged, and the
 * next layout shows the new data.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private static final String TAG = "CustomGridLayoutManager";

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogHelper.logInfo(TAG, "onLayoutChildren", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
