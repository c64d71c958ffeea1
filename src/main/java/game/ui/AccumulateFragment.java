/*
 * Shows the user's point balances in a header above three tabs, with data from the
 * AccumulateManager instance. onAttach registers the fragment as a listener. onCreateView shows
 * cached data at once if it is loaded, or a spinner otherwise, and then always requests fresh
 * detail with itself as the callback. Manager callbacks are moved onto the UI thread before they
 * touch views. onDetach unregisters, cancels the pending detail request and clears the manager's
 * data.
 */
package game.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengViewPager;
import com.jalrolix.mocha35.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.util3.LogHelper;

import app.helper.AccumulateManager;
import app.helper.MoneyFormatter;
import app.helper.RequestQueueManager;
import adapter.TabsPagerAdapter;

public class AccumulateFragment extends Fragment implements AccumulateManager.DetailCallback, AccumulateManager.AccumulateListener {
    private static final String TAG = "AccumulateFragment";
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private ProgressLoading loadingView;
    private TextView noteText;
    private TextView headerTitle;
    private TextView headerCount;
    private TextView vtPlusCountText;
    private ReengViewPager tabPager;
    private TabLayout tabLayout;
    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other activity type
     * fails with ClassCastException.
     */
    private ListGamesActivity hostActivity;
    private ApplicationController app;
    private Resources resources;
    private TabsPagerAdapter tabAdapter;

    public static AccumulateFragment newInstance() {
        return new AccumulateFragment();
    }

    /**
     * Installs a freshly inflated toolbar layout on the host, then looks up the back button and
     * title in the host's toolbar view; back presses are forwarded to the activity.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View v = hostActivity.getToolBar();
        View toolbarView = inflater.inflate(R.layout.ab_detail_no_action, null);
        hostActivity.setCustomViewToolBar(toolbarView);
        ImageView backBtn = v.findViewById(R.id.ab_back_btn);
        EllipsisTextView title = v.findViewById(R.id.ab_title);
        title.setText(resources.getString(R.string.accumulate_title));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });
    }

    private void bindViews(View view) {
        loadingView = view.findViewById(R.id.accumulate_loading);
        noteText = view.findViewById(R.id.accumulate_note);
        headerLayout = view.findViewById(R.id.accumulate_header);
        headerTitle = view.findViewById(R.id.accumulate_header_title);
        headerCount = view.findViewById(R.id.accumulate_header_count);
        contentLayout = view.findViewById(R.id.accumulate_content);
        tabLayout = view.findViewById(R.id.accumulate_tabs);
        tabPager = view.findViewById(R.id.accumulate_pager);
        vtPlusCountText = view.findViewById(R.id.accumulate_header_count_vtplus);
    }

    private void readArguments(Bundle savedInstanceState) {

    }

    private void initData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.logDebug(TAG, "onAttach");
        hostActivity = (ListGamesActivity) activity;
        app = (ApplicationController) hostActivity.getApplicationContext();
        resources = app.getResources();
        // Paired with removeListener in onDetach, so the fragment stays registered only while it
        // is attached.
        AccumulateManager.getInstance(app).addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accumulate, container, false);
        readArguments(savedInstanceState);
        // Runs before bindViews because it only touches the host's toolbar, not the inflated
        // layout.
        setupToolbar(inflater);
        bindViews(view);
        // Data from an earlier load is shown at once; otherwise only the spinner is visible until
        // onSuccess or onError arrives.
        if (AccumulateManager.getInstance(app).isDataLoaded()) {
            showContent();
            updateHeader();
        } else {
            showLoading();
        }
        // Requested even when data is cached, so the header and tabs get refreshed with current
        // values.
        AccumulateManager.getInstance(app).getAccumulateDetail(this);
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        LogHelper.logDebug(TAG, "onDetach");
        // The listener is removed and the request tagged ACCUMULATE_GET_DETAIL is cancelled before
        // clear(), so a late reply is not delivered to this detached fragment.
        AccumulateManager.getInstance(app).removeListener(this);
        RequestQueueManager.getInstance(app).cancelRequest("ACCUMULATE_GET_DETAIL");
        AccumulateManager.getInstance(app).clear();
        super.onDetach();
    }

    /**
     * The three show methods set mutually exclusive states: content (header plus tabs), error
     * (note text only) and loading (spinner only).
     */
    private void showContent() {
        headerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);
    }

    private void showError(String error) {
        headerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(error);
    }

    private void showLoading() {
        headerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.GONE);
    }

    @Override
    public void onChanged(boolean hasData) {
        // Rewrites only the two balance lines, not the title or tabs, and does it on the UI thread
        // because listener calls can come from another thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String returnpoint = AccumulateManager.getInstance(app).getPoint();
                String xupoint = returnpoint;
                // UK grouping is applied, then commas are swapped for dots; for example "1234567"
                // becomes "1,234,567" and then "1.234.567". A point string that is not an integer
                // makes Integer.valueOf throw NumberFormatException.
                xupoint = NumberFormat.getNumberInstance(Locale.UK).format(Integer.valueOf(xupoint)).replaceAll(",", ".");
                String countText = String.format(resources.getString(R.string.accumulate_header_count), xupoint);
                headerCount.setText(MoneyFormatter.formatText(countText));
                headerCount.setSelected(true);
                // vietteplus
                String vtPoint = AccumulateManager.getInstance(app).getVtPoint();
                vtPoint = NumberFormat.getNumberInstance(Locale.UK).format(Integer.valueOf(vtPoint)).replaceAll(",", ".");
                countText = String.format(resources.getString(R.string.accumulate_header_count_vtplus), vtPoint);
                vtPlusCountText.setText(MoneyFormatter.formatText(countText));
            }
        });
    }

    @Override
    public void onError(final int code, String error) {
        LogHelper.logDebug(TAG, "onError: " + error);
        // Once data is loaded, errors are only logged, so a failed refresh keeps the cached
        // content on screen instead of replacing it with the error note.
        if (!AccumulateManager.getInstance(app).isDataLoaded()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorText;
                    // Code -2 selects the no-connection message; every other code falls back to
                    // the generic error string.
                    if (code == -2) {
                        errorText = resources.getString(R.string.error_internet_disconnect);
                    } else {
                        errorText = resources.getString(R.string.e601_error_but_undefined);
                    }
                    showError(errorText);
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches to the content state, then rebuilds the header, which in turn sets up
                // or refreshes the tabs.
                showContent();
                updateHeader();
            }
        });
    }

    /**
     * Fills the title with the account name and both balances with the same dot grouping as
     * onChanged (for example 2500 shows as 2.500), then hands off to setupTabs.
     */
    private void updateHeader() {
        String name = app.getAccountManager().getName();
        String headerText = String.format(resources.getString(R.string.accumulate_header_title), name);
        String returnpoint = AccumulateManager.getInstance(app).getPoint();
        String xupoint = returnpoint;
        xupoint = NumberFormat.getNumberInstance(Locale.UK).format(Integer.valueOf(xupoint)).replaceAll(",", ".");
        String countText = String.format(resources.getString(R.string.accumulate_header_count), xupoint);
        // vietteplus
        String vtPoint = AccumulateManager.getInstance(app).getVtPoint();
        vtPoint = NumberFormat.getNumberInstance(Locale.UK).format(Integer.valueOf(vtPoint)).replaceAll(",", ".");
        String vtCountText = String.format(resources.getString(R.string.accumulate_header_count_vtplus), vtPoint);

        headerTitle.setText(MoneyFormatter.formatText(headerText));
        headerCount.setText(MoneyFormatter.formatText(countText));
        vtPlusCountText.setText(MoneyFormatter.formatText(vtCountText));
        headerCount.setSelected(true);
        setupTabs();
    }

    /**
     * The adapter is created once and attached to each new pager; later calls instead notify
     * listeners, which makes the child lists reload.
     */
    private void setupTabs() {
        if (tabAdapter == null) {
            // The three titles in tab order: make, exchange, history.
            ArrayList<String> titles = new ArrayList<>();
            titles.add(resources.getString(R.string.accumulate_tab_make));
            titles.add(resources.getString(R.string.accumulate_tab_exchange));
            titles.add(resources.getString(R.string.accumulate_tab_history));
            // Built with the fragment manager this fragment belongs to, not with its child
            // manager.
            tabAdapter = new TabsPagerAdapter(getFragmentManager(), hostActivity, titles);
        }
        // A recreated view has a pager without this adapter. In that case the adapter is attached
        // again, all three pages are kept alive (offscreen limit 2) and the tab strip is linked.
        if (tabPager.getAdapter() != tabAdapter) {
            tabPager.setAdapter(tabAdapter);
            tabPager.setOffscreenPageLimit(2);
            tabPager.setCurrentItem(0, false);
            tabLayout.setupWithViewPager(tabPager);
        } else {
            AccumulateManager.getInstance(app).notifyListeners(true);
        }
    }
}
