/*
 * Shows a section's entries in a linear list through a BaseTabHomeAdapter set to the view type the
 * caller passes in. The adapter gets the holder's own list once. Each bind refills that list in
 * place and notifies the adapter.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.adapter.BaseTabHomeAdapter;
import homelistener.HomeListener;
import model.HomeItem;

public class HorizontalContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final BaseTabHomeAdapter adapter;
    private int position;

    @BindView(R.id.recycler_view)
    @Nullable
    RecyclerView recyclerView;

    private HomeItem item;
    private ArrayList<Object> items = new ArrayList<>();

    public HorizontalContentHolder(View view, Activity activity, HomeListener listener, int forcedViewType) {
        super(view);

        adapter = new BaseTabHomeAdapter(activity);
        adapter.setListener(listener);
        // The caller's view type is handed to the adapter before any items arrive.
        adapter.setForcedViewType(forcedViewType);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupLinearRecycler(activity, recyclerView, null, adapter, com.jalrolix.mocha35.R.drawable.divider_default);
    }

    @Override
    public void bindItem(Object obj, int position) {
        this.position = position;

        if (obj instanceof HomeItem) {
            item = (HomeItem) obj;

            // Clearing and refilling keeps the adapter's reference valid. An entry list of four
            // replaces whatever was shown with those four.
            if (items == null) items = new ArrayList<>();
            else items.clear();
            items.addAll(item.getItems());

            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // Any other input only drops the item, and the list keeps its last contents.
            item = null;
        }
    }
}
