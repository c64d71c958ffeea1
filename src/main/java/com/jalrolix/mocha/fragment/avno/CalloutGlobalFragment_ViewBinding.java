/*
 * Binds the views of CalloutGlobalFragment's layout into the fragment's annotated fields and sends
 * clicks on its three action buttons to onViewClicked. The constructor finds each view by id in
 * the given root and fails with an exception naming the field if a required view is absent or has
 * the wrong type. unbind reverses this: it nulls every bound field and removes the click
 * listeners. The three clickable views are also kept in fields of their own, so their listeners
 * can still be removed after the fragment's fields are cleared. An instance can be unbound only
 * once; a second call throws.
 */
package com.jalrolix.mocha.fragment.avno;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class CalloutGlobalFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CalloutGlobalFragment target;

  private View tvActiveClick;

  private View tvTopUpClick;

  private View tvTransferMoneyClick;

  @UiThread
  public CalloutGlobalFragment_ViewBinding(final CalloutGlobalFragment fragment, View source) {
    target = fragment;

    // Reused for each clickable lookup. The view is fetched untyped first so the same reference
    // can be cast into the field, kept for unbind and given the listener.
    View view;
    fragment.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircleImageView.class);
    fragment.tvAvatarName = Utils.findRequiredViewAsType(source, R.id.tvAvatarName, "field 'tvAvatarName'", TextView.class);
    fragment.frameAvatar = Utils.findRequiredViewAsType(source, R.id.frameAvatar, "field 'frameAvatar'", FrameLayout.class);
    fragment.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    fragment.tvNumberAVNO = Utils.findRequiredViewAsType(source, R.id.tvNumberAVNO, "field 'tvNumberAVNO'", TextView.class);
    fragment.llInfoUser = Utils.findRequiredViewAsType(source, R.id.llInfoUser, "field 'llInfoUser'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvActive, "field 'tvActive' and method 'onViewClicked'");
    fragment.tvActive = Utils.castView(view, R.id.tvActive, "field 'tvActive'", RoundTextView.class);
    tvActiveClick = view;
    // ButterKnife's debouncing listener ignores further clicks on debounced views until it
    // re-enables itself on the next main-thread post, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons call the same handler, which tells them apart by view id.
        fragment.onViewClicked(p0);
      }
    });
    fragment.tvAccountBalance = Utils.findRequiredViewAsType(source, R.id.tvAccountBalance, "field 'tvAccountBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvTopUp, "field 'tvTopUp' and method 'onViewClicked'");
    fragment.tvTopUp = Utils.castView(view, R.id.tvTopUp, "field 'tvTopUp'", RoundTextView.class);
    tvTopUpClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTransferMoney, "field 'tvTransferMoney' and method 'onViewClicked'");
    fragment.tvTransferMoney = Utils.castView(view, R.id.tvTransferMoney, "field 'tvTransferMoney'", RoundTextView.class);
    tvTransferMoneyClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
    fragment.rvInfoPackage = Utils.findRequiredViewAsType(source, R.id.rvInfoPackage, "field 'rvInfoPackage'", RecyclerView.class);
    fragment.viewParent = Utils.findRequiredViewAsType(source, R.id.view_parent, "field 'viewParent'", NestedScrollView.class);
    fragment.llInfoBalance = Utils.findRequiredViewAsType(source, R.id.llInfoBalance, "field 'llInfoBalance'", LinearLayout.class);
    fragment.ivBgCallOut = Utils.findRequiredViewAsType(source, R.id.ivBgCallOut, "field 'ivBgCallOut'", AspectImageView.class);
    fragment.ivBgAVNO = Utils.findRequiredViewAsType(source, R.id.ivBgAVNO, "field 'ivBgAVNO'", AspectImageView.class);
    fragment.rlBalanceTopUp = Utils.findRequiredViewAsType(source, R.id.rlBalanceTopUp, "field 'rlBalanceTopUp'", RelativeLayout.class);
    // The field is a plain View, so there is no cast check, only the required-view check.
    fragment.dividerCenter = Utils.findRequiredView(source, R.id.divider_center, "field 'dividerCenter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CalloutGlobalFragment target = this.target;
    // Guards against clearing twice; the fragment must call unbind only once for each bind.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are nulled, so the binding no longer points at the fragment.
    this.target = null;

    target.ivAvatar = null;
    target.tvAvatarName = null;
    target.frameAvatar = null;
    target.tvName = null;
    target.tvNumberAVNO = null;
    target.llInfoUser = null;
    target.tvActive = null;
    target.tvAccountBalance = null;
    target.tvTopUp = null;
    target.tvTransferMoney = null;
    target.rvInfoPackage = null;
    target.viewParent = null;
    target.llInfoBalance = null;
    target.ivBgCallOut = null;
    target.ivBgAVNO = null;
    target.rlBalanceTopUp = null;
    target.dividerCenter = null;

    // Removing the listeners drops the views' references to the fragment, which each anonymous
    // listener captured.
    tvActiveClick.setOnClickListener(null);
    tvActiveClick = null;
    tvTopUpClick.setOnClickListener(null);
    tvTopUpClick = null;
    tvTransferMoneyClick.setOnClickListener(null);
    tvTransferMoneyClick = null;
  }
}
