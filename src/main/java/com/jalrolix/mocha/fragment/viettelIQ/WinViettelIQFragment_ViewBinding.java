/*
 * Connects the annotated view fields of WinViettelIQFragment to views in the inflated layout and
 * sends clicks on the share and rule buttons to its onViewClicked. Each lookup throws if the id is
 * missing or the view has the wrong type. unbind reverses all of this once.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class WinViettelIQFragment_ViewBinding implements Unbinder {
    private WinViettelIQFragment fragment;

    /**
     * Kept so unbind can remove the click listener it set on these two views.
     */
    private View shareFacebookView;
    private View ruleView;

    @UiThread
    public WinViettelIQFragment_ViewBinding(WinViettelIQFragment fragment, View source) {
        this.fragment = fragment;
        fragment.tvNumberWin = Utils.findRequiredViewAsType(source, R.id.tv_number_win, "field 'tvNumberWin'", TextView.class);
        fragment.tvTotalPrizeValue = Utils.findRequiredViewAsType(source, R.id.tv_total_prize_value, "field 'tvTotalPrizeValue'", TextView.class);
        fragment.winRecyclerView = Utils.findRequiredViewAsType(source, R.id.win_recycler_view, "field 'winRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tv_share_facebook, "field 'tvShareFacebook' and method 'onViewClicked'");
        fragment.tvShareFacebook = Utils.castView(view, R.id.tv_share_facebook, "field 'tvShareFacebook'", RoundTextView.class);
        this.shareFacebookView = view;
        // ButterKnife's debouncing listener drops a click that arrives while another click from
        // the same batch is still being handled, so a fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onViewClicked(clickedView);
            }
        });
        fragment.tvNextTimeEvent = Utils.findRequiredViewAsType(source, R.id.tvNextTimeEvent, "field 'tvNextTimeEvent'", TextView.class);
        fragment.rootInfo = Utils.findRequiredViewAsType(source, R.id.root_info, "field 'rootInfo'", Space.class);
        View view1 = Utils.findRequiredView(source, R.id.tvRule, "field 'tvRule' and method 'onViewClicked'");
        fragment.tvRule = Utils.castView(view1, R.id.tvRule, "field 'tvRule'", RoundTextView.class);
        this.ruleView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onViewClicked(clickedView);
            }
        });
        fragment.rlAction = Utils.findRequiredViewAsType(source, R.id.rlAction, "field 'rlAction'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WinViettelIQFragment winViettelIQTabFragment = this.fragment;
        if (winViettelIQTabFragment == null) {
            // A second call to unbind fails here because the fragment reference was already
            // cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the reference first marks the binding as released, so any later call takes
            // the throwing branch.
            this.fragment = null;
            winViettelIQTabFragment.tvNumberWin = null;
            winViettelIQTabFragment.tvTotalPrizeValue = null;
            winViettelIQTabFragment.winRecyclerView = null;
            winViettelIQTabFragment.tvShareFacebook = null;
            winViettelIQTabFragment.tvNextTimeEvent = null;
            winViettelIQTabFragment.rootInfo = null;
            winViettelIQTabFragment.tvRule = null;
            winViettelIQTabFragment.rlAction = null;
            // The listeners hold the fragment, so removing them stops the views from keeping it
            // reachable.
            shareFacebookView.setOnClickListener(null);
            shareFacebookView = null;
            ruleView.setOnClickListener(null);
            ruleView = null;
        }
    }
}
