/*
 * Shows a titled section that hosts a nested list of the section's items. The constructor builds a
 * MoreDataDetailAdapter around the holder's own items list and attaches it to recyclerView.
 * bindItem then refills that list from a DataPlusSection and asks the adapter to redraw, so no
 * adapter is created for each bind.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import melrotor.adapter.MoreDataDetailAdapter;

import app.listener.ItemActionListener;

import app.response.DataPlusSection;

public class MoreDataHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(com.jalrolix.mocha35.R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private final MoreDataDetailAdapter adapter;

    /**
     * Handed to the adapter in the constructor and refilled in place by bindItem. Replacing the
     * list object would break that link if the adapter keeps the reference.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    public MoreDataHolder(Activity activity, View view, ItemActionListener listener) {
        super(view);
        adapter = new MoreDataDetailAdapter(activity);
        adapter.setDetailData(listener);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupLinearRecyclerDefaultDivider(activity, recyclerView, null, adapter, true);
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof DataPlusSection) {
            DataPlusSection dataPlus = (DataPlusSection) obj;
            // Registered sections get the buy_more_data title; all others get register_now.
            if (tvTitle != null)
                tvTitle.setText(dataPlus.isRegistered() ? com.jalrolix.mocha35.R.string.buy_more_data
                        : com.jalrolix.mocha35.R.string.register_now);
            if (items != null) {
                items.clear();
                // A null item list from the section would make addAll throw.
                items.addAll(dataPlus.getItems());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
