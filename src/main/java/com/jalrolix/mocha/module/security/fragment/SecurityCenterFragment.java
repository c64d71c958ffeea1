/*
 * Shows one list filled from two independent async sources: a local vulnerability scan that
 * reports back to this fragment, and a server news request. Each result is handed to the shared
 * adapter and the whole list is refreshed. Results that arrive after the view is gone are dropped,
 * because the adapter field is cleared first. Taps are routed by the item's class to the matching
 * detail screen.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.helper.ActivityNavigator;
import app.holder.BaseFragment;
import app.security.SecurityCenterAdapter;
import app.security2.SecurityBackend;
import app.security2.SecurityHelper;
import app.viettel.game.ApiCallback;
import listener.ItemClickListener;
import scanner.VulnerabilityScanListener;

/**
 * The security centre: the weaknesses a fresh device scan finds (or "no threat") and the security
 * news from the server. A tap opens the weakness or the article.
 */
public class SecurityCenterFragment extends BaseFragment implements ItemClickListener, VulnerabilityScanListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private Unbinder unbinder;
    private SecurityCenterAdapter adapter;

    public static SecurityCenterFragment newInstance() {
        Bundle args = new Bundle();
        SecurityCenterFragment fragment = new SecurityCenterFragment();
        // An empty arguments bundle is still attached, so getArguments is non-null for this
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_security_center;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding here, before onViewCreated, is what fills recyclerView for the setup below; the
        // Unbinder is kept so onDestroyView can clear it.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new SecurityCenterAdapter(activity);
        adapter.setVulnerabilityMode(true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // The scan and the news request both start on every view creation, so returning to this
        // screen repeats both.
        SecurityHelper.VulnerabilityLoader scan = new SecurityHelper.VulnerabilityLoader();
        scan.setContext(activity);
        scan.setListener(this);
        scan.execute();

        SecurityBackend.getInstance().fetchNews(new ApiCallback<ArrayList<NewsModel>>() {
            @Override
            public void onSuccess(String label, ArrayList<NewsModel> news) {
                // A null adapter means the view was destroyed while the request was in flight; a
                // null list leaves the current news as it is.
                if (adapter == null || news == null) {
                    return;
                }
                adapter.setNews(news);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String message) {
                // Errors are shown as a toast only while the fragment is attached to its activity.
                if (activity != null && isAdded()) {
                    activity.showToast(message);
                }
            }
        });
    }

    @Override
    public void onVulnerabilitiesLoaded(ArrayList<VulnerabilityModel> result) {
        if (adapter == null || result == null) {
            return;
        }
        adapter.setVulnerabilities(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // Items of any other class are ignored.
        if (item instanceof VulnerabilityModel) {
            ActivityNavigator.openVulnerability(activity, (VulnerabilityModel) item);
        } else if (item instanceof NewsModel) {
            ActivityNavigator.openSecurityNews(activity, (NewsModel) item);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is cleared before super so that late scan or news callbacks find null and
        // return; unbind then nulls recyclerView.
        adapter = null;
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
