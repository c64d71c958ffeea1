/*
 * Fills the fragment's bound view fields by id from the inflated root and clears them again. The
 * constructor looks up each view as required, failing with the quoted field name if an id is
 * missing or of the wrong type. unbind nulls the same ten fields, and a second unbind throws
 * IllegalStateException.
 */
package com.jalrolix.mocha.module.melrotor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.view.HeaderFrameLayout;
import com.jalrolix.mocha35.R;

/**
 * Holds the fragment only between binding and unbind, so the fragment can drop its views when its
 * view is destroyed.
 */
public class MelroTorFragment_ViewBinding implements Unbinder {
    private MelroTorFragment target;

    @UiThread
    public MelroTorFragment_ViewBinding(MelroTorFragment target, View source) {
        this.target = target;

        target.bgHeader = Utils.findRequiredView(source, R.id.bg_header, "field 'bgHeader'");
        target.statusBarHeight = Utils.findRequiredView(source, R.id.statusBarHeight, "field 'statusBarHeight'");
        target.headerController = Utils.findRequiredViewAsType(source, R.id.headerController, "field 'headerController'", LinearLayout.class);
        target.headerTop = Utils.findRequiredViewAsType(source, R.id.headerTop, "field 'headerTop'", HeaderFrameLayout.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivTopUp = Utils.findRequiredViewAsType(source, R.id.iv_top_up, "field 'ivTopUp'", ImageView.class);
        target.viewEmpty = Utils.findRequiredView(source, R.id.empty_layout, "field 'viewEmpty'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MelroTorFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so any later unbind hits the null check and
        // throws instead of clearing twice.
        this.target = null;

        target.bgHeader = null;
        target.statusBarHeight = null;
        target.headerController = null;
        target.headerTop = null;
        target.ivBack = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.tvTitle = null;
        target.ivTopUp = null;
        target.viewEmpty = null;
    }
}
