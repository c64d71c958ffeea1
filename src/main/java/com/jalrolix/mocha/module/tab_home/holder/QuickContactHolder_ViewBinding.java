/*
 * Sets QuickContactHolder's three view fields and clears them on unbind.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class QuickContactHolder_ViewBinding implements Unbinder {
  private QuickContactHolder target;

  @UiThread
  public QuickContactHolder_ViewBinding(QuickContactHolder target, View source) {
    this.target = target;

    // The title and view-all are optional and may be null, and the holder checks them before
    // wiring clicks.
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvViewAll = Utils.findOptionalViewAsType(source, R.id.tv_view_all, "field 'tvViewAll'", TextView.class);
    // recycler_view is required: a layout without it throws here, before the holder can use the
    // field.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickContactHolder target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvViewAll = null;
    target.recyclerView = null;
  }
}
