/*
 * Shows a header with the signed-in user's name, phone number and total commission, above a pager
 * of three tabs. onCreate binds the views, wires the back and help buttons and fills the tab
 * adapter. It then draws the header once with the cached value before asking the loader for the
 * total. The request callback stores the result in totalCommission and redraws the header, so that
 * field is the state shared between the request and the header drawing. The help button's
 * visibility and link both come from one config value, read once while the views are set up.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.message.UserSession;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.pager2.TabPagerAdapter;

import app.callbacks.DebouncedClickListener;

import app.invite.InviteDataChallengeFragment;

import app.invite.CommissionDataChallengeFragment;

import app.invite.HistoryDataChallengeFragment;

import app.helper.DeepLinkHandler;

import app.common.imageutil.ImageLoader;

import melrotor.api.DataCallback;

import melrotor.api.MelroTorApi;

/**
 * Data Challenge landing screen: header with the total commission and
 * tabs for invites, commission and history.
 */
public class DataChallengeActivity extends BaseSlidingFragmentActivity {

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @BindView(R.id.iv_cover)
    ImageView ivCover;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_commission)
    TextView tvCommission;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.button_help)
    View btnHelp;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.button_back)
    View btnBack;

    /**
     * Holds the three tab fragments in the order setupTabs adds them, which fixes the tab
     * positions: invite first, then commission, then history.
     */
    private TabPagerAdapter tabAdapter;

    /**
     * Loader used to request the total commission.
     */
    private MelroTorApi loader;

    /**
     * Cached total commission to display in header.
     */
    private String totalCommission = "";

    /**
     * Lazily creates the loader.
     *
     * @return MelroTorApi instance
     */
    public MelroTorApi getLoader() {
        // Created on first use, so every later call returns the same instance.
        if (loader == null) {
            loader = new MelroTorApi();
        }
        return loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_challenge);

        // Must run after setContentView and before initViews and setupTabs, because those methods
        // read the view fields filled here from the content view.
        ButterKnife.bind(this);
        initViews();
        setupTabs();

        // Draws the header right away with the empty cache, which shows "0" until the request
        // answers.
        showTotalCommission();
        // The answer arrives through the callback in loadCommission, which redraws the header with
        // the returned total.
        loadCommission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initializes UI components and event listeners.
     */
    private void initViews() {
        if (tvTitle != null) {
            tvTitle.setSelected(true);
        }

        ImageLoader.loadResource(ivCover, R.drawable.banner_data_challenge);

        if (btnBack != null) {
            btnBack.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    finish();
                }
            });
        }

        if (btnHelp != null) {
            // This one config value serves both as the visibility switch and as the link opened on
            // click.
            final String rule = ApplicationController.getInstance()
                    .getSettingsManager()
                    .getConfigValue("melrotor.data.challenge.rule");

            // Empty or "-" hides the button; any other value shows it. For example, a config of
            // "-" gives GONE.
            if (!TextUtils.isEmpty(rule) && !"-".equals(rule)) {
                btnHelp.setVisibility(View.VISIBLE);
            } else {
                btnHelp.setVisibility(View.GONE);
            }

            btnHelp.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // rule is captured at setup time, so a click opens the value read then, even
                    // if the config changes later.
                    DeepLinkHandler.getInstance().tryOpenLink(DataChallengeActivity.this, rule);
                }
            });
        }
    }

    /**
     * Requests the total commission and refreshes the header with it.
     */
    private void loadCommission() {
        getLoader().getTotalCommission(new DataCallback<String>() {
            @Override
            public void onResult(String key, String value) throws Exception {
                // Overwrites the cache with the returned value; showTotalCommission turns an empty
                // result into "0".
                totalCommission = value;
                showTotalCommission();
            }

            @Override
            public void onComplete() {
                // No-op
            }

            // On error the header keeps whatever it last showed, which is "0" on the first load.
            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Shows name + commission in header.
     */
    private void showTotalCommission() {
        // Supplies both the name and the phone number that are formatted into the title string.
        UserSession userSession = ApplicationController.getInstance().getAccountManager();

        if (tvName != null) {
            // The resource string is formatted with the name and phone number and then parsed as
            // HTML, so any markup in the resource is rendered as styled text.
            tvName.setText(Html.fromHtml(
                    getString(R.string.total_commission_title, userSession.getUserName(), userSession.getPhoneNumber())));
        }

        if (tvCommission != null) {
            // An empty value is replaced with "0" and written back to the cache. A header drawn
            // before any answer therefore reads as a zero amount.
            if (TextUtils.isEmpty(totalCommission)) {
                totalCommission = "0";
            }
            tvCommission.setText(getString(R.string.total_commission_money, totalCommission));
        }
    }

    /**
     * Setup ViewPager tabs and fragments.
     */
    private void setupTabs() {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        tabAdapter.addFragment(
                InviteDataChallengeFragment.newInstance(),
                getString(R.string.tab_invite_data_challenge));

        tabAdapter.addFragment(
                CommissionDataChallengeFragment.newInstance(),
                getString(R.string.tab_commission_data_challenge));

        tabAdapter.addFragment(
                HistoryDataChallengeFragment.newInstance(),
                getString(R.string.tab_history_data_challenge));

        // TabLayout tracks adapter changes on the pager, so it can be attached before setAdapter
        // and still builds its tabs from the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        if (viewPager != null) {
            viewPager.setAdapter(tabAdapter);
            // A limit of 3 keeps all three tab pages alive off screen, so switching tabs does not
            // recreate their fragments.
            viewPager.setOffscreenPageLimit(3);
        }

        tabAdapter.notifyDataSetChanged();
    }

}
