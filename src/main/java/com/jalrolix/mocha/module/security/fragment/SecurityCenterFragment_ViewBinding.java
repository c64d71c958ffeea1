/*
 * Links SecurityCenterFragment to its layout for ButterKnife: the constructor looks up
 * recycler_view, which must be present, and unbind clears the field again. A second unbind throws
 * IllegalStateException because the target is already gone.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SecurityCenterFragment_ViewBinding implements Unbinder {
  private SecurityCenterFragment target;

  @UiThread
  public SecurityCenterFragment_ViewBinding(SecurityCenterFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityCenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
