/*
 * Connects the fragment's recycler and tvMessage fields to the views with those ids in the
 * inflated layout, and clears them again on unbind; each lookup requires the view to exist with
 * the stated type.
 */
package com.jalrolix.mocha.module.saving.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SavingStatisticsFragment_ViewBinding implements Unbinder {
  private SavingStatisticsFragment target;

  @UiThread
  public SavingStatisticsFragment_ViewBinding(SavingStatisticsFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavingStatisticsFragment target = this.target;
    // A second call finds target already null and throws, so each binding is cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.tvMessage = null;
  }
}
