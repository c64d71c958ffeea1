/*
 * Shows a titled group of data packages with a nested list. The constructor builds a
 * DataPackageAdapter over this holder's own items list and attaches it to the inner RecyclerView.
 * bindData refills that same list from a ListDataPackages and then notifies the adapter. Because
 * the holder and adapter share one list instance, it has to be changed in place and never
 * reassigned.
 */
package com.jalrolix.mocha.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import adapter.BaseRecyclerAdapter;
import adapter.DataPackageAdapter;
import data.packages.DataPackagesResponse;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class BoxDataPackagesHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @Nullable
    @BindView(R.id.line)
    View line;
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.tv_label_end)
    TextView tvLabelEnd;
    @Nullable
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private final DataPackageAdapter adapter;
    /**
     * Shared with the adapter from construction onward; bindData's clear and addAll keep the
     * adapter pointing at live contents.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    public BoxDataPackagesHolder(View view, Activity activity) {
        super(view);
        adapter = new DataPackageAdapter(activity, items);
        BaseRecyclerAdapter.setupLinearRecycler(activity, recyclerView, null, adapter, R.drawable.divider_default);
    }

    public void bindData(Object object, int position, String labelEnd) {
        if (object instanceof DataPackagesResponse.ListDataPackages) {
            DataPackagesResponse.ListDataPackages item = (DataPackagesResponse.ListDataPackages) object;
            if (line != null) {
                // The separator is hidden only for the first row: position 0 gives GONE, and
                // position 1 or later gives VISIBLE.
                line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
            if (tvTitle != null) {
                tvTitle.setText(item.getTitle());
            }
            if (tvLabelEnd != null) {
                // A null or empty label hides the end label, so a recycled row never shows the
                // label of an earlier item.
                if (TextUtils.isEmpty(labelEnd)) {
                    tvLabelEnd.setVisibility(View.GONE);
                } else {
                    tvLabelEnd.setVisibility(View.VISIBLE);
                    tvLabelEnd.setText(labelEnd);
                }
            }
            // Reached only for a ListDataPackages; any other object leaves the previous packages
            // and views as they were.
            items.clear();
            items.addAll(item.getListPackages());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
