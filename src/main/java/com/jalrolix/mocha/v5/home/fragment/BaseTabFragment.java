/*
 * Provides a shared base for tab screens that inflate a subclass layout, bind its views with
 * ButterKnife and restyle the subclass's TabLayout with custom tab views. onAttach caches the host
 * activity, application and resources. onCreateView then inflates, binds, styles the tabs and
 * hands off to initViews. The ready flag is cleared in onCreateView and set in onActivityCreated,
 * and together with the visibility hint and the locked flag it decides isReadyToLoad. Changes in
 * tab selection animate the title size and switch its color and weight.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

public abstract class BaseTabFragment extends Fragment {
    /**
     * Set from the runtime class's simple name, so log lines name the concrete subclass rather
     * than this base.
     */
    protected String logTag;
    protected BaseSlidingFragmentActivity activity;
    protected ApplicationController application;
    protected Resources resources;
    protected View rootView;
    /**
     * Written only by setUserVisibleHint, which can be called before the view exists.
     */
    protected boolean userVisible;
    protected boolean ready;
    /**
     * Blocks isReadyToLoad while true; this class only reads it and never sets it.
     */
    protected boolean locked;
    /**
     * Set in onCreateView and released in onDestroyView; each bind is paired with exactly one
     * unbind.
     */
    Unbinder unbinder;

    public BaseTabFragment() {
        logTag = getClass().getSimpleName();
    }

    /**
     * Layout resource inflated as rootView in onCreateView.
     */
    public abstract int getLayoutId();

    /**
     * Called at the end of onCreateView, after binding and tab styling, so bound fields are
     * already set.
     */
    public abstract void initViews();

    /**
     * Replaces each tab's view with item_tablayout and copies the tab's text into tvTitle. The
     * first tab is styled as selected up front, because the listener only reacts to later
     * selection changes. Does nothing when getTabLayout returns null.
     */
    private void initTabs() {
        if (getTabLayout() == null) return;

        for (int i = 0; i < getTabLayout().getTabCount(); i++) {
            TabLayout.Tab tab = getTabLayout().getTabAt(i);

            // getTabAt can return null, so such positions are skipped.
            if (tab == null) continue;

            View customTabView = LayoutInflater.from(activity).inflate(R.layout.item_tablayout, null);
            tab.setCustomView(customTabView);

            TextView title = customTabView.findViewById(R.id.tvTitle);
            title.setText(tab.getText());

            TextView badge = customTabView.findViewById(R.id.tvBadge);

            // Only index 0 gets the selected color, bold weight and selected size here; every
            // other tab keeps the layout's default styling until it is selected.
            if(i == 0) {
                title.setTextColor(getSelectedColor());
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_selected));
                badge.setText("99+");
            } else {
                badge.setText("8");
            }
        }

        getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView title = customView.findViewById(R.id.tvTitle);

                    if (title != null) {
                        selectTabText(title);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView title = customView.findViewById(R.id.tvTitle);

                    if (title != null) {
                        deselectTabText(title);
                    }
                }
            }

            // Reselecting the current tab changes nothing, since its title is already styled as
            // selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Animates the title size over 100 ms from the unselected to the selected dimension, both read
     * in pixels. Color and bold weight are applied immediately rather than animated.
     */
    private void selectTabText(TextView title) {
        float endSize = getResources().getDimension(R.dimen.text_selected);
        ValueAnimator animator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.text_unselected), endSize);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });

        animator.start();


        title.setTextColor(getSelectedColor());
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
    }

    /**
     * Mirrors selectTabText: shrinks from the selected to the unselected size over 100 ms and
     * switches to the unselected color. Passing a null typeface with NORMAL drops whatever
     * typeface the view had, not only its bold style.
     */
    private void deselectTabText(TextView title) {
        ValueAnimator animator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.text_selected), getResources().getDimension(R.dimen.text_unselected));
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });

        animator.start();

        title.setTextColor(ContextCompat.getColor(activity, R.color.v5_tablayout_unselected));
        title.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Read several times during initTabs; returning null skips all tab styling.
     */
    public abstract TabLayout getTabLayout();

    public abstract int getSelectedColor();

    /**
     * True only when the fragment is visible to the user, its activity has been created and it is
     * not locked. For example, a view recreated while visible reports false until
     * onActivityCreated runs again.
     */
    public boolean isReadyToLoad() {
        return userVisible && ready && !locked;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ready = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseSlidingFragmentActivity; any other host makes this cast throw.
        activity = (BaseSlidingFragmentActivity) getActivity();
        application = (ApplicationController) activity.getApplication();
        resources = activity.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Cleared here so that a recreated view waits for onActivityCreated before isReadyToLoad
        // can pass again.
        ready = false;
        // Tab styling runs after binding, so a getTabLayout that returns a bound field finds it
        // set, and it runs before initViews.
        initTabs();
        initViews();
        // Logs the elapsed milliseconds spent inflating, binding and initializing the view.
        LogHelper.logDebug(logTag, "[perform] onCreateView: " + (System.currentTimeMillis() - start));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the flag and triggers no loading; callers check isReadyToLoad.
        this.userVisible = isVisibleToUser;
    }
}
