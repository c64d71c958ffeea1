/*
 * Builds a tab strip over a ViewPager whose pages come from one of two fixed id tables, chosen per
 * view from the TYPE argument. Each page is a SecurityDetailFragment told its tab type, except
 * type 221, which is a FirewallSettingFragment. While started, the fragment listens on the default
 * EventBus so that another screen can switch tabs.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.holder.BaseFragment;
import app.state.ProgressState;

/**
 * Tabs of one security area, by the TYPE argument: 230 is spam (spam SMS 224, blocked numbers 225,
 * ignored numbers 226), 231 the SMS firewall (its switch, ignored numbers 222, history 223). A
 * link in the firewall switch's text posts a checked ProgressState whose index is the tab to show.
 */
public class SecurityPagerFragment extends BaseFragment {
    /**
     * The type and title arrays run in parallel: index i of one goes with index i of the other,
     * and a tab's position is its index.
     */
    private static final int[] SPAM_TYPES = {224, 225, 226};
    private static final int[] SPAM_TITLES = {R.string.security_spam_sms_title,
            R.string.security_spam_block_title, R.string.security_spam_ignore_title};
    private static final int[] FIREWALL_TYPES = {221, 222, 223};
    private static final int[] FIREWALL_TITLES = {R.string.setting,
            R.string.security_firewall_ignore_title, R.string.security_firewall_history_title};

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private Unbinder unbinder;
    /**
     * Spam is the default; only a TYPE of 231 switches both arrays to the firewall set.
     */
    private int[] tabTypes = SPAM_TYPES;
    private int[] tabTitles = SPAM_TITLES;

    public static SecurityPagerFragment newInstance() {
        // SecurityActivity merges TYPE into these arguments.
        Bundle args = new Bundle();
        SecurityPagerFragment fragment = new SecurityPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_security_pager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing arguments bundle or a missing TYPE key reads as 230.
        int type = getArguments() != null ? getArguments().getInt("TYPE", 230) : 230;
        if (type == 231) {
            tabTypes = FIREWALL_TYPES;
            tabTitles = FIREWALL_TITLES;
        }
        // With three tabs and a limit of three, every page stays created while the user swipes;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen.
        viewPager.setOffscreenPageLimit(tabTypes.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                int tabType = tabTypes[position];
                // Type 221 gets a FirewallSettingFragment with no arguments; any other type goes
                // to a SecurityDetailFragment, e.g. firewall position 1 gets TYPE 222. The putInt
                // relies on newInstance having set an arguments bundle.
                if (tabType == 221) {
                    return new FirewallSettingFragment();
                }
                SecurityDetailFragment fragment = SecurityDetailFragment.newInstance();
                fragment.getArguments().putInt("TYPE", tabType);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabTypes.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles[position]);
            }
        });
        // setupWithViewPager builds the tabs from getCount and getPageTitle and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRequest(ProgressState state) {
        // Only checked states move the pager, and the index must fit the current tab set: on the
        // firewall tabs, 2 opens the history while 3 is ignored.
        if (state.isChecked() && viewPager != null && state.getIndex() >= 0 && state.getIndex() < tabTypes.length) {
            viewPager.setCurrentItem(state.getIndex());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids the EventBus exception on a second register; unregistering in onStop
        // means tab requests posted while stopped are not delivered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
