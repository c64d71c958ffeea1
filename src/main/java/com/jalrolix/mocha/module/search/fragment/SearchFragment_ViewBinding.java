/*
 * Binds the view fields of SearchFragment to views found by id under a given root view, and clears
 * them again in unbind. The constructor looks up each view with ButterKnife's Utils and writes it
 * straight into the fragment's fields, so those fields must be visible from this package. Calls go
 * in one order: construct once when the view exists, then unbind once when it is torn down, so the
 * fragment stops holding views.
 */
package com.jalrolix.mocha.module.search.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SearchFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment between binding and unbind; null afterwards marks the bindings as
     * cleared.
     */
    private SearchFragment target;

    @UiThread
    public SearchFragment_ViewBinding(SearchFragment target, View source) {
        this.target = target;

        // Each required lookup throws if no view has that id, or if the view is not the requested
        // class, so a layout change shows up here at bind time rather than later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field \'recyclerView\'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.swipe_refresh_layout, "field \'swipeRefreshLayout\'", SwipeRefreshLayout.class);
        // Bound as a plain View with no type check, as are viewEmpty and progressLoading below.
        target.progressEmpty = Utils.findRequiredView(source, com.jalrolix.mocha35.R.id.empty_progress, "field \'progressEmpty\'");
        target.tvEmpty = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.empty_text, "field \'tvEmpty\'", TextView.class);
        target.tvEmptyTitle = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.tvEmptyTitle, "field \'tvEmptyTitle\'", TextView.class);
        target.llEmptyLayout = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.llEmptyLayout, "field \'llEmptyLayout\'", LinearLayout.class);
        target.rvRecent = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.rvRecent, "field \'rvRecent\'", RecyclerView.class);
        target.llRecent = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.llRecent, "field \'llRecent\'", LinearLayout.class);
        target.icEmpty = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.icEmpty, "field \'icEmpty\'", ImageView.class);
        target.tvEmptyRetry1 = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.empty_retry_text1, "field \'tvEmptyRetry1\'", TextView.class);
        target.tvEmptyRetry2 = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.empty_retry_text2, "field \'tvEmptyRetry2\'", TextView.class);
        target.btnEmptyRetry = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.empty_retry_button, "field \'btnEmptyRetry\'", ImageView.class);
        target.viewEmpty = Utils.findRequiredView(source, com.jalrolix.mocha35.R.id.empty_layout, "field \'viewEmpty\'");
        target.progressLoading = Utils.findRequiredView(source, com.jalrolix.mocha35.R.id.progress_loading, "field \'progressLoading\'");
        target.tvResultCount = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.tvResultCount, "field \'tvResultCount\'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local first, so the field can be cleared before the views are released.
        SearchFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the same fifteen fields the constructor set; a field added there must be cleared
        // here too.
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.progressEmpty = null;
        target.tvEmpty = null;
        target.tvEmptyTitle = null;
        target.llEmptyLayout = null;
        target.rvRecent = null;
        target.llRecent = null;
        target.icEmpty = null;
        target.tvEmptyRetry1 = null;
        target.tvEmptyRetry2 = null;
        target.btnEmptyRetry = null;
        target.viewEmpty = null;
        target.progressLoading = null;
        target.tvResultCount = null;
    }
}
