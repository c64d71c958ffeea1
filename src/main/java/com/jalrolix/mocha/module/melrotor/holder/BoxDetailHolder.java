/*
 * Row holder that shows a nested vertical list of commission entries inside one item. The
 * constructor builds a CommissionDetailAdapter from the activity and history flag, hands it this
 * holder's list and attaches it to the bound RecyclerView; setItems later refills that same list
 * and asks the adapter to redraw.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import adapter.BaseRecyclerAdapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import melrotor.adapter.CommissionDetailAdapter;

import app.response.CommissionItem;

public class BoxDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(com.jalrolix.mocha35.R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    @Nullable
    RecyclerView recyclerView;

    /**
     * Given to the adapter in the constructor; setItems clears and refills it in place rather than
     * assigning a new list, so it stays the instance the adapter was given.
     */
    private ArrayList<CommissionItem> items = new ArrayList<>();
    private final CommissionDetailAdapter adapter;

    public BoxDetailHolder(View itemView, Activity activity, boolean isHistory) {
        super(itemView);
        adapter = new CommissionDetailAdapter(activity, isHistory);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, true);
    }

    public void setItems(ArrayList<CommissionItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        // A null argument leaves the list empty, so the nested list shows no rows after the
        // refresh.
        if (items != null) {
            this.items.addAll(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
