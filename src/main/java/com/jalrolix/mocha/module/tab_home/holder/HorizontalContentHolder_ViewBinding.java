/*
 * Sets HorizontalContentHolder's one view field from the inflated view and clears it on unbind.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class HorizontalContentHolder_ViewBinding implements Unbinder {
  private HorizontalContentHolder target;

  @UiThread
  public HorizontalContentHolder_ViewBinding(HorizontalContentHolder target, View source) {
    this.target = target;

    // Optional lookup: a layout without recycler_view leaves the field null instead of throwing.
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalContentHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
