/*
 * Hosts the vote screen: a title bar and a pager with two tabs, titled for the week and for the
 * total, whose pages TabFragmentAdapter supplies through the child fragment manager. onAttach
 * caches the host activity and resources. onCreateView then gets the manager, sets up the toolbar,
 * finds the pager and tab strip, and builds or reattaches the adapter through loadTabs. currentTab
 * picks the page shown whenever the adapter is attached; this class only ever resets it to 0.
 */
package app.guestbook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengViewPager;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.room.GuestBookManager;
import app.guestbook2.TabFragmentAdapter;
import app.util3.LogHelper;

public class GuestBookVoteTabsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "GuestBookVoteTabsFragment";
    private TabLayout tabLayout;
    private ReengViewPager viewPager;
    /**
     * Kept as long as the fragment instance lives, so a rebuilt view reuses it instead of creating
     * new pages.
     */
    private TabFragmentAdapter adapter;
    private ApplicationController application;
    private GuestBookActivity activity;
    private EllipsisTextView titleView;
    private Resources resources;
    private int currentTab = 0;
    private GuestBookManager dataManager;
    private void initData(Bundle savedInstanceState) {
        dataManager = GuestBookManager.getInstance(application);
    }

    /**
     * Covers three cases. The first time, it creates the adapter. If the adapter exists but the
     * new pager has none, it reattaches it. If the same pager already has it, it only refreshes
     * the titles. The pager keeps one page on each side off screen, so both tabs stay alive.
     * setupWithViewPager runs after the current page is set, so the tab strip takes its titles
     * from the adapter and follows the pager.
     */
    private void initAdapter() {
        LogHelper.logDebug(TAG, "initAdapter");
        tabLayout.setVisibility(View.VISIBLE);
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add(resources.getString(R.string.guest_book_vote_tab_week));
        tabTitles.add(resources.getString(R.string.guest_book_vote_tab_total));
        if (adapter == null) {
            LogHelper.logDebug(TAG, "initAdapter == null");
            adapter = new TabFragmentAdapter(getChildFragmentManager(), activity, tabTitles);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(1);
            // Guards against an index beyond the tab count; with two titles, any value of 2 or
            // more becomes 0.
            if (currentTab >= tabTitles.size()) {
                currentTab = 0;
            }
            viewPager.setCurrentItem(currentTab, false);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            if (viewPager.getAdapter() == null) {
                LogHelper.logDebug(TAG, "getAdapter() == null");
                viewPager.setAdapter(adapter);
                viewPager.setOffscreenPageLimit(1);
                if (currentTab >= tabTitles.size()) {
                    currentTab = 0;
                }
                viewPager.setCurrentItem(currentTab, false);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                adapter.setTitles(tabTitles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static GuestBookVoteTabsFragment newInstance() {
        GuestBookVoteTabsFragment myFragment = new GuestBookVoteTabsFragment();
        Bundle args = new Bundle();
        myFragment.setArguments(args);
        return myFragment;
    }

    private void setupToolbar(LayoutInflater inflater) {
        View abView = inflater.inflate(R.layout.ab_detail_no_action, null);
        activity.setCustomViewToolBar(abView);
        View customView = activity.getToolBar();
        // Set title
        titleView = customView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_vote_title));
        // on click
        ImageView backBtn = customView.findViewById(R.id.ab_back_btn);
        backBtn.setOnClickListener(this);
    }

    private void setupEmpty() {

    }

    private void loadTabs() {
        activity.updateBanner(2);
        initAdapter();
    }

    private void findViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        viewPager = rootView.findViewById(R.id.fragment_pager);
        tabLayout = rootView.findViewById(R.id.tabs_strip);
    }

    /**
     * Casts the host to GuestBookActivity, so any other host throws ClassCastException. The cached
     * resources supply the tab and toolbar titles later in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        resources = application.getResources();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * Must run after onAttach, because the toolbar and tab titles read the activity and resources
     * cached there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_tab_pager, container, false);
        initData(savedInstanceState);
        setupToolbar(inflater);
        findViews(rootView, container, inflater);
        loadTabs();
        setupEmpty();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
