/*
 * Shows the saving statistics screen inside SavingActivity. It inflates a list, fetches statistics
 * through AvnoManager as soon as the view is created, and turns one server response into up to two
 * list rows, a promotion row and a saving row. onAttach must run first, because it captures the
 * host activity, application controller and resources that loading and the toolbar title depend
 * on. The row list is shared with SavingStatisticsAdapter, so the success callback refills it in
 * place and then notifies the adapter. A successful load also caches the short saving text in
 * preferences and posts a sticky SavingUpdateEvent.
 */
package com.jalrolix.mocha.module.saving.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.common.imageutil.AppLogger;
import app.helper.AvnoManager;

import adapter.SavingStatisticsAdapter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.kg.widget.DividerDecoration;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.saving.model.SavingStatisticsModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.event.SavingUpdateEvent;

public class SavingStatisticsFragment extends Fragment {
    private static final String TAG = SavingStatisticsFragment.class.getSimpleName();
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, where unbinding nulls
     * the bound views.
     */
    Unbinder binder;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tv_message)
    TextView tvMessage;

    private SavingActivity activity;
    /**
     * This is the same list object the adapter displays, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<SavingStatisticsModel> items = new ArrayList<>();
    private SavingStatisticsAdapter adapter;
    private ApplicationController appController;
    private Resources resources;

    /**
     * The arguments are an empty Bundle, and no code here reads them back.
     */
    public static SavingStatisticsFragment newInstance() {
        SavingStatisticsFragment fragment = new SavingStatisticsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs activity and appController from onAttach, and the loading dialog stays up until one of
     * the two callbacks hides it.
     */
    public void loadStatistics() {
        AppLogger.logWarning(TAG, "getDataAVNO");
        activity.showLoadingDialog("", R.string.loading);
        AvnoManager.getInstance(appController).getSavingStatistic(new AvnoManager.SavingStatisticsCallback() {
            @Override
            public void succeed(SavingStatisticsModel data) {
                // tvMessage is null once onDestroyView has unbound the views, so a reply that
                // arrives after the view is gone skips the message.
                if (tvMessage != null) tvMessage.setVisibility(View.GONE);
                activity.hideLoadingDialog();
                if (items == null) items = new ArrayList<>();
                else items.clear();

                if (data != null) {
                    if (data.getTotalSavingShortcut() != null) {
                        appController.getPreferences().edit().putString("PREF_MONEY_SAVING", data.getTotalSavingShortcut()).apply();
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SavingUpdateEvent().setUpdated(true));
                    }
                    // getPromotion never returns null, so a response without promotions just adds
                    // no promotion row.
                    if (!data.getPromotion().isEmpty()) {
                        SavingStatisticsModel statisticsModel = new SavingStatisticsModel();
                        statisticsModel.setTotalSavingShortcut(data.getTotalSavingShortcut());
                        statisticsModel.setPromotion(data.getPromotion());
                        statisticsModel.setType(SavingStatisticsModel.SavingType.PROMOTION);
                        items.add(statisticsModel);
                    }
                    // A response with promotions and statistics gives two rows, promotion first;
                    // one with statistics alone gives a single SAVING row.
                    if (data.getSavingStatistics() != null) {
                        SavingStatisticsModel statisticsModel = new SavingStatisticsModel();
                        statisticsModel.setTotalSavingShortcut(data.getTotalSavingShortcut());
                        // Marks the parsed statistics as server data before the row takes them.
                        data.getSavingStatistics().setFromServer(true);
                        statisticsModel.setSavingStatistics(data.getSavingStatistics());
                        statisticsModel.setType(SavingStatisticsModel.SavingType.SAVING);
                        statisticsModel.setDialogInfo(data.getDialogInfo());
                        items.add(statisticsModel);
                    }
                }
                if (adapter != null) adapter.notifyDataSetChanged();

            }

            @Override
            public void fail(int code, String des) {
                // The server's description is shown instead, while items and adapter are left
                // alone, so rows from an earlier successful load stay visible.
                if (tvMessage != null) {
                    tvMessage.setText(des);
                    tvMessage.setVisibility(View.VISIBLE);
                }
                activity.hideLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // resources was set in onAttach, which runs before this callback.
        activity.setToolbarTitle(resources.getString(R.string.privilege));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SavingActivity, or this cast throws ClassCastException.
        activity = (SavingActivity) context;
        appController = (ApplicationController) activity.getApplicationContext();
        resources = appController.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saving_statistics, container, false);
        binder = ButterKnife.bind(this, view);
        if (items == null) items = new ArrayList<>();
        // The divider and layout manager are set only while the RecyclerView has no decoration, so
        // they are not stacked twice.
        if (recycler.getItemDecorationCount() <= 0) {
            recycler.setHasFixedSize(true);
            recycler.setNestedScrollingEnabled(false);
            recycler.addItemDecoration(new DividerDecoration(activity, R.drawable.divider_listview));
            recycler.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        adapter = new SavingStatisticsAdapter(activity, items);
        recycler.setAdapter(adapter);
        // Each newly created view starts a fresh load, so rebuilding the view fetches the
        // statistics again.
        loadStatistics();
        recycler.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls recycler and tvMessage, and a second unbind throws IllegalStateException.
        binder.unbind();
    }
}
