/*
 * Connects ChildMembersFragment's bound fields and click handler to its inflated layout, and later
 * disconnects them. The constructor finds the recycler view and the assign-admin button, stores
 * them on the fragment and routes debounced button clicks to target.onClick; unbind clears them
 * again.
 */
package com.jalrolix.mocha.module.chat.setting.member;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class ChildMembersFragment_ViewBinding implements Unbinder {
  private ChildMembersFragment target;

  private View viewAssignAdminToMe;

  @UiThread
  public ChildMembersFragment_ViewBinding(final ChildMembersFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing; the description string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, com.jalrolix.mocha35.R.id.tv_assign_admin_to_me, "field 'tvAssignAdminToMe' and method 'onClick'");
    target.tvAssignAdminToMe = Utils.castView(view, com.jalrolix.mocha35.R.id.tv_assign_admin_to_me, "field 'tvAssignAdminToMe'", RoundTextView.class);
    viewAssignAdminToMe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildMembersFragment target = this.target;
    // A second unbind throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvAssignAdminToMe = null;

    viewAssignAdminToMe.setOnClickListener(null);
    viewAssignAdminToMe = null;
  }
}
