/*
 * Binds SavingHistoryDetailFragment's recycler, loading view and no-data view from the inflated
 * layout, and clears those fields again on unbind.
 */
package com.jalrolix.mocha.module.saving.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha35.R;

public class SavingHistoryDetailFragment_ViewBinding implements Unbinder {
  private SavingHistoryDetailFragment target;

  @UiThread
  public SavingHistoryDetailFragment_ViewBinding(SavingHistoryDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name when the id is missing from the
    // layout or the view has the wrong class.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.noDataView = Utils.findRequiredView(source, R.id.layout_no_data, "field 'noDataView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SavingHistoryDetailFragment target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingView = null;
    target.noDataView = null;
  }
}
