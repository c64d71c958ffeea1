/*
 * Binds the AVNOManagerFragmentNew layout into that fragment's fields and sends clicks on tvActive
 * and tvTopUp to its onViewClicked, which switches on the view id. Each required lookup throws if
 * its id is missing or the view has another type, and the message names the field. unbind nulls
 * every bound field, detaches the two listeners, and throws if called a second time.
 */
package com.jalrolix.mocha.fragment.avno;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class AVNOManagerFragmentNew_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as cleared.
   */
  private AVNOManagerFragmentNew target;

  /**
   * viewActive and viewTopUp keep the two clickable views so unbind can remove their listeners
   * after the fragment's fields are cleared.
   */
  private View viewActive;

  private View viewTopUp;

  @UiThread
  public AVNOManagerFragmentNew_ViewBinding(final AVNOManagerFragmentNew target, View source) {
    this.target = target;

    // Scratch reference: each clickable view is cast into its field, remembered for unbind and
    // given a debounced listener.
    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircleImageView.class);
    target.tvAvatarName = Utils.findRequiredViewAsType(source, R.id.tvAvatarName, "field 'tvAvatarName'", TextView.class);
    target.frameAvatar = Utils.findRequiredViewAsType(source, R.id.frameAvatar, "field 'frameAvatar'", FrameLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNumberAVNO = Utils.findRequiredViewAsType(source, R.id.tvNumberAVNO, "field 'tvNumberAVNO'", TextView.class);
    target.llInfoUser = Utils.findRequiredViewAsType(source, R.id.llInfoUser, "field 'llInfoUser'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvActive, "field 'tvActive' and method 'onViewClicked'");
    target.tvActive = Utils.castView(view, R.id.tvActive, "field 'tvActive'", RoundTextView.class);
    viewActive = view;
    // The debounce flag is shared with every other such listener, so a second quick tap, even on
    // the other button, is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvAccountBalance = Utils.findRequiredViewAsType(source, R.id.tvAccountBalance, "field 'tvAccountBalance'", TextView.class);
    target.rvInfoPackage = Utils.findRequiredViewAsType(source, R.id.rvInfoPackage, "field 'rvInfoPackage'", RecyclerView.class);
    target.llInfoPackage = Utils.findRequiredViewAsType(source, R.id.llInfoPackage, "field 'llInfoPackage'", LinearLayout.class);
    target.rvPackage = Utils.findRequiredViewAsType(source, R.id.rvPackage, "field 'rvPackage'", RecyclerView.class);
    target.llPackage = Utils.findRequiredViewAsType(source, R.id.llPackage, "field 'llPackage'", LinearLayout.class);
    target.rvPrice = Utils.findRequiredViewAsType(source, R.id.rvPrice, "field 'rvPrice'", RecyclerView.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.llPrice, "field 'llPrice'", LinearLayout.class);
    target.viewParent = Utils.findRequiredViewAsType(source, R.id.view_parent, "field 'viewParent'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.tvTopUp, "field 'tvTopUp' and method 'onViewClicked'");
    target.tvTopUp = Utils.castView(view, R.id.tvTopUp, "field 'tvTopUp'", RoundTextView.class);
    viewTopUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The dividers are bound as plain View; the fragment only changes their visibility.
    target.viewDividerPlan = Utils.findRequiredView(source, R.id.viewDividerPlan, "field 'viewDividerPlan'");
    target.viewDividerPayAs = Utils.findRequiredView(source, R.id.viewDividerPayAs, "field 'viewDividerPayAs'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AVNOManagerFragmentNew target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvAvatarName = null;
    target.frameAvatar = null;
    target.tvName = null;
    target.tvNumberAVNO = null;
    target.llInfoUser = null;
    target.tvActive = null;
    target.tvAccountBalance = null;
    target.rvInfoPackage = null;
    target.llInfoPackage = null;
    target.rvPackage = null;
    target.llPackage = null;
    target.rvPrice = null;
    target.llPrice = null;
    target.viewParent = null;
    target.tvTopUp = null;
    target.viewDividerPlan = null;
    target.viewDividerPayAs = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // fragment reachable.
    viewActive.setOnClickListener(null);
    viewActive = null;
    viewTopUp.setOnClickListener(null);
    viewTopUp = null;
  }
}
