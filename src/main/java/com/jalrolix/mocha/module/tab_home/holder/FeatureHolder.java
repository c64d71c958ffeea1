/*
 * Shows the features section as a horizontally laid out grid with a scroll bar view attached to
 * it. Each bind copies the HomeItem's entries into a list the holder owns, hands that list to the
 * FeatureDetailAdapter and redraws.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.module.kg.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.v5.widget.HorizontalScrollBarView;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.adapter.FeatureDetailAdapter;
import homelistener.HomeListener;
import model.HomeItem;
import app.util3.AppUtils;

public class FeatureHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final FeatureDetailAdapter adapter;
    private final ArrayList<Object> items = new ArrayList<>();

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    public FeatureHolder(View view, Activity activity, HomeListener listener) {
        super(view);

        adapter = new FeatureDetailAdapter(activity, listener);

        // Two spans, laid out horizontally instead of vertically.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(activity, 2);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        BaseRecyclerAdapter.setupGridRecycler(activity, recyclerView, gridLayoutManager, adapter, 2, 0, false);

        // Looked up directly rather than bound, so every layout this holder inflates must contain
        // it. It is handed recyclerView to track.
        HorizontalScrollBarView horizontalScrollBarView = view.findViewById(com.jalrolix.mocha35.R.id.horizontalScrollBarView);
        horizontalScrollBarView.setRecyclerView(recyclerView);
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof HomeItem) {
            HomeItem item = (HomeItem) obj;

            items.clear();
            // An empty or missing entry list leaves items empty, so the grid shows nothing instead
            // of the previous section's tiles.
            if (AppUtils.isNotEmptyList(item.getItems())) {
                items.addAll(item.getItems());
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
