/*
 * Shows a progress bar, asks CommonApi once on creation for the groups of packages, and fills the
 * shared items list that DataPackageAdapter draws. When the call completes, the progress bar is
 * hidden and the empty line is shown or hidden.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;
import adapter.DataPackageAdapter;
import app.viettel.game.ApiCallback;
import app.viettel.game.CommonApi;
import data.packages.DataPackagesResponse;

import com.jalrolix.mocha35.R;

/**
 * The operator's data packages, grouped in boxes as the server sends them (data/getInfo); the
 * server's extra label is shown under the last box.
 */
public class ListDataPackagesActivity extends BaseSlidingFragmentActivity {

    /**
     * The adapter holds this same list object, so the list is changed in place and the adapter is
     * told afterwards. Replacing the list would leave the adapter on the old one.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private DataPackageAdapter adapter;
    private View progressView;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_data_packages);
        findViewById(R.id.ivDataPackagesBack).setOnClickListener(v -> onBackPressed());
        progressView = findViewById(R.id.pbDataPackages);
        emptyView = findViewById(R.id.tvDataPackagesEmpty);
        RecyclerView recyclerView = findViewById(R.id.rvDataPackages);
        adapter = new DataPackageAdapter(this, items);
        // the boxes one under another; each box lists its packages across
        BaseRecyclerAdapter.setupLinearRecycler(this, recyclerView, new LinearLayoutManager(this), adapter, R.drawable.divider_default);
        loadPackages();
    }

    private void loadPackages() {
        progressView.setVisibility(View.VISIBLE);
        CommonApi.getInstance().getInfo(new ApiCallback<ArrayList<DataPackagesResponse.ListDataPackages>>() {
            @Override
            public void onSuccess(String labelExtend, ArrayList<DataPackagesResponse.ListDataPackages> result) {
                // A null result clears the list, leaving it empty just as an empty result would.
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                adapter.setFooterText(labelExtend);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                progressView.setVisibility(View.GONE);
                // Decided from items at completion, so an empty or null result shows the empty
                // line.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                // Only the text changes here; whether the empty line is visible is left to
                // onComplete, and an empty error keeps the layout's own text.
                if (!TextUtils.isEmpty(error)) {
                    emptyView.setText(error);
                }
            }
        });
    }
}
