/*
 * Shows the quick-contact section as a linear list with the default divider, plus an optional
 * title and a view-all link. Both links call onOpenHome on the listener, and neither passes the
 * bound item. Each bind copies the HomeItem's entries into the holder's list and sets that list on
 * the adapter again before notifying.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;
import app.adapter.BaseTabHomeAdapter;
import homelistener.HomeListener;
import model.HomeItem;

public class QuickContactHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final BaseTabHomeAdapter adapter;
    /**
     * Owned by the holder. It is set on the adapter at every bind rather than in the constructor,
     * so the adapter is given no list here.
     */
    private final ArrayList<Object> items;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(com.jalrolix.mocha35.R.id.tv_title)
    @Nullable
    TextView tvTitle;

    @BindView(com.jalrolix.mocha35.R.id.tv_view_all)
    @Nullable
    TextView tvViewAll;

    public QuickContactHolder(View view, Activity activity, HomeListener listener) {
        super(view);

        // The title and view-all may be absent from the layout. When present, both open the same
        // screen.
        if (tvTitle != null) {
            tvTitle.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onOpenHome();
                }
            });
        }

        if (tvViewAll != null) {
            tvViewAll.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onOpenHome();
                }
            });
        }

        items = new ArrayList<>();
        adapter = new BaseTabHomeAdapter(activity);
        adapter.setListener(listener);
        BaseRecyclerAdapter.setupLinearRecyclerDefaultDivider(activity, recyclerView, null, adapter, true);
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof HomeItem) {
            HomeItem item = (HomeItem) obj;

            items.clear();
            // New entries replace the previous ones entirely: a section with two contacts bound
            // after one with six shows two.
            items.addAll(item.getItems());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
