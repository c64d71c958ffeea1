/*
 * Hosts a vertical nested list of promotion items inside one outer row. The constructor creates a
 * single PromotionDetailAdapter around the holder's own items list and sets up recyclerView once.
 * Each bindItem replaces the list contents with a HotSection's items and calls
 * notifyDataSetChanged.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.listener.ItemActionListener;

import app.response.HotSection;

import melrotor.adapter.PromotionDetailAdapter;

public class PromotionHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private final PromotionDetailAdapter adapter;

    private final ArrayList<Object> items = new ArrayList<>();

    public PromotionHolder(Activity activity, View view, ItemActionListener listener) {
        super(view);
        adapter = new PromotionDetailAdapter(activity);
        adapter.setDetailData(listener);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, false);
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof HotSection) {
            HotSection hotSection = (HotSection) obj;
            if (items != null) {
                items.clear();
                // The contents are replaced rather than the list object, so the list given to
                // setItems stays the same object. A null list from getItems would make addAll
                // throw.
                items.addAll(hotSection.getItems());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
