/*
 * Shows the device security screen. It has a header whose style depends on the hosting activity, a
 * safe or unsafe verdict with an icon and the last-scan time, and a list of detected
 * vulnerabilities. After a 300 ms delay on activity creation, it either restores the last scan
 * from PrefsStore or starts a new scan, then fetches config from SecurityBackend. The
 * vulnerabilities list is shared by reference with the adapter, so results are written into it in
 * place and followed by notifyDataSetChanged. Scan results and their time are saved, and callbacks
 * null-check views because unbinding in onDestroyView clears them.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import listener.ItemClickListener;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.SecurityModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;
import com.jalrolix.mocha35.R;

import app.viettel.game.ApiCallback;
import app.security.SecurityItemAdapter;
import app.holder.BaseFragment;
import app.security2.SecurityBackend;
import app.security2.SecurityHelper;
import app.common.imageutil.PrefsStore;
import app.helper.ActivityNavigator;
import app.helper.TimeUtils;
import scanner.VulnerabilityScanListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class SecurityFragment extends BaseFragment
        implements ItemClickListener, VulnerabilityScanListener {
    @BindView(R.id.headerController)
    LinearLayout headerController;
    @BindView(R.id.headerTop)
    HeaderFrameLayout headerTop;
    @BindView(R.id.bgHeader)
    View bgHeader;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.statusBarHeight)
    View statusBarHeight;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle2;
    @BindView(R.id.tv_description)
    TextView tvDesc;
    @BindView(R.id.button_scan)
    TextView btnScan;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.icon)
    ImageView ivIcon;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.loading_vulnerability)
    View loadingVulnerability;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<Object> vulnerabilities;
    private SecurityItemAdapter adapter;
    /**
     * Day-month-year with a 12-hour clock and an AM/PM marker. It is used for the last-scan text
     * both after a scan and when restoring the stored scan time.
     */
    private final String timePattern = "dd-MM-yyyy hh:mm aaa";

    /**
     * Guards loadSecurityData against overlapping requests. It is set before fetchConfig and
     * cleared only in that request's onComplete.
     */
    private boolean isLoading;

    private Unbinder unbinder;

    /**
     * No arguments are stored; the bundle is attached empty.
     */
    public static SecurityFragment newInstance() {
        Bundle args = new Bundle();

        SecurityFragment fragment = new SecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the layout id
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_security_home;
    }

    /**
     * The layout manager and scrolling flags are set only while the RecyclerView has no item
     * decorations. The adapter is rebuilt on every call around the same list, which is created
     * first if it is still null.
     */
    private void setupRecyclerView() {
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        if (vulnerabilities == null) {
            vulnerabilities = new ArrayList<>();
        }
        // 228 selects the adapter's item type
        adapter = new SecurityItemAdapter(activity, 228, vulnerabilities);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches security config. showLoading chooses between a full-screen spinner with an
     * error-and-retry page, or a silent refresh that just shows content on error. A call made
     * while a fetch is running returns at once, which also skips the log fetch below.
     */
    private void loadSecurityData(boolean showLoading) {
        if (isLoading) return;
        if (showLoading && loadingView != null) {
            loadingView.showLoading(R.drawable.circular_progress_bar_security);
        }
        isLoading = true;
        SecurityBackend.getInstance().fetchConfig(new ApiCallback<SecurityModel>() {
            @Override
            public void onSuccess(String s, SecurityModel data) throws JSONException {
                showContent();
            }

            @Override
            public void onComplete() {
                // Reset only here, so a new fetch can start once this one has finished.
                isLoading = false;
                isLoaded = true;
            }

            @Override
            public void onError(String s) {
                // A visible load shows the error page with retry; a background load keeps the
                // existing content instead.
                if (showLoading)
                    showLoadingError(s);
                else
                    showContent();
            }
        });

        // The log fetch runs alongside the config fetch with no callback, so its result isn't
        // observed here.
        SecurityBackend.getInstance().fetchLog(null);
    }

    private void showLoadingError(String msg) {
        if (loadingView != null) {
            loadingView.showNoConnection(msg);
            // Retry always uses the visible loading mode, so a failed retry shows the error page
            // again.
            loadingView.setLoadingErrorListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSecurityData(true);
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * The changed label and disabled button stop repeated scans while one runs; both are restored
     * in onVulnerabilitiesLoaded. The loader reports back to this fragment as its listener.
     */
    private void startScan() {
        if (btnScan != null) {
            btnScan.setText(R.string.scanning);
            btnScan.setEnabled(false);
        }
        if (loadingVulnerability != null) {
            loadingVulnerability.setVisibility(View.VISIBLE);
        }

        SecurityHelper.VulnerabilityLoader securityTask = new SecurityHelper.VulnerabilityLoader();
        securityTask.setContext(activity);
        securityTask.setListener(this);
        securityTask.execute();
    }


    @Override
    public void onVulnerabilitiesLoaded(final ArrayList<VulnerabilityModel> result) {
        if (loadingVulnerability != null) {
            loadingVulnerability.setVisibility(View.GONE);
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (vulnerabilities == null) {
            vulnerabilities = new ArrayList<>();
        } else {
            vulnerabilities.clear();
        }
        // An empty result gives the safe state: list hidden, device_safe title and the safe icon.
        vulnerabilities.addAll(result);

        if (vulnerabilities.isEmpty()) {
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
            if (tvTitle2 != null)
                tvTitle2.setText(R.string.device_safe);
            if (ivIcon != null)
                ivIcon.setImageResource(R.drawable.ic_security_safe);
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tvTitle2 != null)
                tvTitle2.setText(R.string.device_unsafe);
            if (ivIcon != null)
                ivIcon.setImageResource(R.drawable.ic_security_unsafe);

        }

        // Only keys are stored. On the next open, each key is turned back into a model by
        // SecurityHelper.getVulnerabilityByKey, and keys it can't resolve are dropped; for
        // example, 3 stored keys with 1 unknown restore as 2 items.
        ArrayList<String> listResult = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            listResult.add(result.get(i).getKey());
        }

        PrefsStore.create(activity).putStringList("PREF_SECURITY_VULNERABILITY_ON_DEVICE", listResult);

        Date date = new Date();
        PrefsStore.create(activity).putLong("PREF_SECURITY_TIME_SCAN_VULNERABILITY", date.getTime());

        if (tvDesc != null) {
            // The same Date is both stored and shown, so the text matches the saved scan time.
            SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
            String output = sdf.format(date);
            tvDesc.setText(activity.getResources().getString(R.string.last_scan, output));
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (btnScan != null) {
            btnScan.setEnabled(true);
            btnScan.setText(R.string.btn_security_scan_again);
        }
    }

    @Override
    public void onItemClick(View view, int position, Object o) {
        // Log and phone number items have no click action here; only vulnerabilities and news open
        // a screen.
        if (o instanceof LogModel) {
        } else if (o instanceof PhoneNumberModel) {
        } else if (o instanceof VulnerabilityModel) {
            VulnerabilityModel vulnerabilityModel = (VulnerabilityModel) o;
            ActivityNavigator.openVulnerability(activity, vulnerabilityModel);
        } else if (o instanceof NewsModel) {
            NewsModel newsModel = (NewsModel) o;
            ActivityNavigator.openSecurityNews(activity, newsModel);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object o) {

    }

    /**
     * Header styling runs before the delayed work, which only touches the scan views and the data
     * fetch.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside HomeActivityV2, the screen stands alone. It shows a back button and a plain white
        // header in place of the home header.
        if (!(activity instanceof HomeActivityV2)) {
            ivBack.setVisibility(View.VISIBLE);
            headerTop.setVisibility(View.GONE);
            tvTitle.setPadding(0, 0, 0, 0);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_title));
            headerController.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }
        setupRecyclerView();

        // Work is deferred 300 ms on a Handler bound to the calling thread's looper. A stored scan
        // time above 0 means a scan happened before, so its results are restored from prefs. A
        // value of 0 means no scan yet, so a scan starts at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long timeScanVulnerability = PrefsStore.create(activity).getLong("PREF_SECURITY_TIME_SCAN_VULNERABILITY", 0);
                if (timeScanVulnerability > 0) {
                    if (vulnerabilities == null) {
                        vulnerabilities = new ArrayList<>();
                    } else {
                        vulnerabilities.clear();
                    }
                    if (loadingVulnerability != null) {
                        loadingVulnerability.setVisibility(View.GONE);
                    }
                    Date date = new Date(timeScanVulnerability);
                    SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
                    String output = sdf.format(date);
                    if (tvDesc != null) {
                        tvDesc.setText(activity.getResources().getString(R.string.last_scan, output));
                    }

                    ArrayList<String> listResult = PrefsStore.create(activity).getStringList("PREF_SECURITY_VULNERABILITY_ON_DEVICE");
                    for (int i = 0; i < listResult.size(); i++) {
                        VulnerabilityModel model = SecurityHelper.getVulnerabilityByKey(listResult.get(i));
                        if (model != null) {
                            vulnerabilities.add(model);
                        }
                    }
                    if (vulnerabilities.isEmpty()) {
                        if (recyclerView != null)
                            recyclerView.setVisibility(View.GONE);
                        if (tvTitle2 != null)
                            tvTitle2.setText(R.string.device_safe);
                        if (ivIcon != null)
                            ivIcon.setImageResource(R.drawable.ic_security_safe);

                    } else {
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (tvTitle2 != null)
                            tvTitle2.setText(R.string.device_unsafe);
                        if (ivIcon != null)
                            ivIcon.setImageResource(R.drawable.ic_security_unsafe);
                    }
                    if (btnScan != null) {
                        btnScan.setVisibility(View.VISIBLE);
                        btnScan.setText(R.string.btn_security_scan_again);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (btnScan != null) {
                        btnScan.setVisibility(View.VISIBLE);
                        btnScan.setText(R.string.btn_security_scan);
                    }
                    startScan();
                }
                //fetch data
                long lastGetTime = PrefsStore.create(activity).getLong("PREF_LAST_TIME_GET_SECURITY_DATA", 0);
                // The spinner shows only when the last data fetch wasn't today; otherwise the
                // fetch refreshes in the background.
                loadSecurityData(!TimeUtils.isToday(lastGetTime));
            }
        }, 300);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs on the view returned by the base class; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why later callbacks null-check each
        // view.
        unbinder.unbind();
    }

    @OnClick({R.id.ivBack, R.id.tab_security_center, R.id.tab_spam, R.id.tab_firewall, R.id.button_scan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_scan:
                // A manual rescan also refreshes backend data without the spinner, so a fetch
                // failure doesn't hide the list.
                startScan();
                loadSecurityData(false);
                break;
            case R.id.ivBack:
                activity.onBackPressed();

                break;
            case R.id.tab_security_center:
                ActivityNavigator.openSecurityHome(activity);
                break;
            case R.id.tab_spam:
                ActivityNavigator.openSecurityAlerts(activity);
                break;
            case R.id.tab_firewall:
                ActivityNavigator.openSecurityLogs(activity);
                break;

        }
    }

    @Override
    public String getScreenName() {
        return "SecurityFragment";
    }
}
