/*
 * Shows a paged list of saving-history groups for a date range read from the fragment arguments,
 * with a title in the host toolbar. onAttach caches the host activity and application resources.
 * onCreateView binds the views and wires the adapter and an end-of-list scroll listener, and
 * onActivityCreated reads the range and requests page 0. loadData asks AvnoManager for one page,
 * and its callback resets or extends detailList, notifies the adapter and switches between the
 * list, the empty view and the loader. The isLoading and hasMoreData flags keep at most one
 * request in flight and stop paging once a page comes back empty.
 */
package com.jalrolix.mocha.module.saving.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import adapters.SavingDetailAdapter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import app.util3.LogHelper;

import app.helper.AvnoManager;

public class SavingHistoryDetailFragment extends Fragment {

    private static final String TAG = "SavingHistoryDetailFragment";
    /**
     * These three views are set by ButterKnife in onCreateView and nulled by unbind in
     * onDestroyView, which is why the load callbacks check each one for null before touching it.
     */
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.layout_no_data)
    View noDataView;
    private Unbinder unbinder;
    private SavingActivity activity;
    private SavingDetailAdapter adapter;
    /**
     * Assigned only in onCreateView's setup branch; the scroll listener does no paging while this
     * is null.
     */
    private LinearLayoutManager layoutManager;
    private Resources res;
    /**
     * Sent to AvnoManager as they are. They stay empty until onActivityCreated copies START_DATE
     * and END_DATE from the arguments.
     */
    private String startDate;
    private String endDate;
    /**
     * True from sending a request until its callback runs. loadData returns at once while it is
     * set, so repeated scroll events cannot start a parallel request.
     */
    private boolean isLoading;
    /**
     * Cleared before every request and set again only when a page brings at least one group;
     * loadMore asks for a page only while it is true.
     */
    private boolean hasMoreData;
    /**
     * Zero-based page index. Page 0 replaces the rows and sets the statistics, and higher pages
     * append.
     */
    private int currentPage = 0;
    private ApplicationController appController;
    /**
     * The same list object is passed to the adapter in onCreateView. Responses clear and refill it
     * in place, and it is reassigned only when null.
     */
    private ArrayList<SavingDetailModel.SavingDetailGroup > detailList = new ArrayList<>();

    public SavingHistoryDetailFragment() {
        startDate = "";
        endDate = "";
    }

    /**
     * Attaches an empty argument bundle. onActivityCreated loads only when the arguments are
     * non-null and reads TITLE, START_DATE and END_DATE from them.
     */
    public static SavingHistoryDetailFragment newInstance() {
        SavingHistoryDetailFragment fragment = new SavingHistoryDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default title is set first, so the toolbar has one even when there are no arguments
        // and no load starts.
        activity.setToolbarTitle(res.getString(R.string.saving_history));
        Bundle arg = getArguments();
        if (arg != null) {
            String title = arg.getString("TITLE");
            startDate = arg.getString("START_DATE");
            endDate = arg.getString("END_DATE");
            if (TextUtils.isEmpty(title)) {
                activity.setToolbarTitle(res.getString(R.string.saving_history));
            } else {
                activity.setToolbarTitle(title);
            }
            // Resetting to page 0 makes the response replace any rows held from an earlier load.
            currentPage = 0;

            loadData(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a SavingActivity. The cast activity is used
        // for toolbar titles and as the adapter's context.
        activity = (SavingActivity) context;
        appController = (ApplicationController) activity.getApplicationContext();
        res = appController.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saving_history_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (detailList == null) {
            detailList = new ArrayList<>();
        }
        // The layout manager is created only when the recycler has no item decorations yet, and
        // the layoutManager field is set only inside this branch.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            this.layoutManager = mLayoutManager;
            recyclerView.setLayoutManager(mLayoutManager);
        }
        this.adapter = new SavingDetailAdapter(activity, detailList);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Runs on every scroll step. With 20 items and position 19 as the last visible one, 20 ==
        // 19 + 1 and loadMore runs; hasMoreData and isLoading absorb the repeat calls while the
        // list stays at the bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                        //end of the list
                        loadMore();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Clearing hasMoreData before moving to the next page means only the first end-of-list event
     * per page asks for more. loadData sets it true again when that page arrives non-empty.
     */
    private void loadMore() {
        LogHelper.logVerbose(TAG, "onLoadMore nao ...");
        if (hasMoreData) {
            hasMoreData = false;
            currentPage = currentPage + 1;
            loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. A response that arrives afterwards finds them null and
        // skips them.
        unbinder.unbind();
    }

    /**
     * Requests page currentPage for the stored range. With isShowLoading the full-screen loader
     * replaces the empty view, while paging calls pass false so the rows stay visible during the
     * request.
     */
    private void loadData(boolean isShowLoading) {
        if (isLoading) {
            return;
        }
        if (isShowLoading && loadingView != null) {
            loadingView.showLoading();
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }
        LogHelper.logVerbose(
                TAG, "loadData showLoading: " + isShowLoading + "\nstartDate: " + startDate + "\nendDate: " + endDate + "\ncurrentPage:" + currentPage);
        this.hasMoreData = false;
        this.isLoading = true;
        AvnoManager.getInstance(appController).getSavingDetail(
                startDate, endDate, currentPage, new AvnoManager.SavingDetailCallback() {
                    @Override
                    public void succeed(SavingDetailModel data) {
                        isLoading =  false;
                        // Page 0 starts from an empty list; later pages keep the rows already
                        // shown and append to them.
                        if (currentPage == 0) {
                            clearDetailList();
                        } else {
                            if (detailList == null) {
                                detailList = new ArrayList<>();
                            }
                        }
                        if (data != null) {
                            if (currentPage == 0 && adapter != null) {
                                adapter.setStatistics(SavingDetailModel.convert2Statistics(data));
                            }
                            // Walks backwards so that removing an entry does not shift the indexes
                            // still to be visited. Kept groups start folded.
                            for (int i = data.getListDetails().size() - 1; i > 0; i--) {
                                if (data.getListDetails().get(i) == null) {
                                    data.getListDetails().remove(i);
                                } else {
                                    data.getListDetails().get(i).setSelected(false);
                                }
                            }

                            // An empty page ends paging. For example, if page 2 returns no groups,
                            // hasMoreData stays false and reaching the end again sends nothing.
                            hasMoreData = !data.getListDetails().isEmpty();
                            detailList.addAll(data.getListDetails());
                        }
                        // The first page opens its first group; a later page leaves the groups as
                        // the user folded them (its own were deselected above).
                        if (currentPage == 0 && detailList != null && !detailList.isEmpty() && detailList.get(0) != null) {
                            detailList.get(0).setSelected(true);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // Called after the adapter is notified, so the visible state matches the
                        // list as it is now.
                        updateViewVisibility();
                    }

                    @Override
                    public void fail(int errorCode, String message) {
                        isLoading = false;
                        showError(message);
                    }
                }
        );

    }

    /**
     * With nothing loaded yet, the screen switches to the no-connection state with a retry that
     * reloads the current page with the loader. When rows are already shown, a failed page leaves
     * them on screen.
     */
    private void showError(String message) {
        if (getDetailList().isEmpty()) {
            if (loadingView != null) {
                loadingView.showNoConnection(message);
                loadingView.setLoadingErrorListener(v -> loadData(true));
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        } else {
            updateViewVisibility();
        }
    }

    /**
     * Always hides the loader. Exactly one of the recycler and the empty view stays visible,
     * chosen by whether the list holds any group.
     */
    private void updateViewVisibility() {
        if (getDetailList().isEmpty()) {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    private void clearDetailList() {
        if (detailList == null) {
            detailList = new ArrayList<>();
        } else {
            detailList.clear();
        }
    }

    /**
     * Never returns null, so callers can test isEmpty directly.
     */
    private List<SavingDetailModel.SavingDetailGroup> getDetailList() {
        if (detailList == null) {
            detailList = new ArrayList<>();
        }
        return detailList;
    }

}
