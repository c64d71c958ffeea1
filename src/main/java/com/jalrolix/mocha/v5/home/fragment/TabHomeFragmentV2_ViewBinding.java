/*
 * Assigns TabHomeFragmentV2's view fields from an inflated layout and nulls them again on unbind,
 * so the fragment holds no views after its view is destroyed. A missing required view makes
 * construction fail, while a missing optional one is left null.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha35.R;

public class TabHomeFragmentV2_ViewBinding implements Unbinder {
  private TabHomeFragmentV2 target;

  @UiThread
  public TabHomeFragmentV2_ViewBinding(TabHomeFragmentV2 target, View source) {
    this.target = target;

    // Optional lookups return null when the layout lacks the id, so the fragment must null-check
    // btnMenu, viewSearch, ivNotify and tvHintSearch.
    target.btnMenu = Utils.findOptionalViewAsType(source, R.id.iv_menu, "field 'btnMenu'", AppCompatImageView.class);
    // viewSearch uses a plain findViewById, so it is also null when absent, and its type is not
    // checked.
    target.viewSearch = source.findViewById(R.id.layout_search_view);
    target.ivNotify = Utils.findOptionalViewAsType(source, R.id.iv_notify, "field 'ivNotify'", AppCompatImageView.class);
    target.tvHintSearch = Utils.findOptionalViewAsType(source, R.id.tv_hint_search, "field 'tvHintSearch'", TextView.class);
    // From here on each view is required, and a missing id throws at construction.
    target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", TextView.class);
    target.ivProfileAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivProfileAvatar'", AppCompatImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabHomeFragmentV2 target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMenu = null;
    target.viewSearch = null;
    target.ivNotify = null;
    target.tvHintSearch = null;
    target.tvContactAvatar = null;
    target.ivProfileAvatar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loadingView = null;
  }
}
