/*
 * Fills BoxContentHolder's four view fields from the inflated view and clears them again on
 * unbind.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class BoxContentHolder_ViewBinding implements Unbinder {
  private BoxContentHolder target;

  @UiThread
  public BoxContentHolder_ViewBinding(BoxContentHolder target, View source) {
    this.target = target;

    // All four lookups are optional: a layout without one of these ids leaves that field null,
    // which is why the holder checks them before use.
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, com.jalrolix.mocha35.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.btnMore = Utils.findOptionalViewAsType(source, R.id.button_more, "field 'btnMore'", TextView.class);
    target.layout_ads = Utils.findOptionalViewAsType(source, R.id.layout_ads, "field 'layout_ads'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxContentHolder target = this.target;
    // A second unbind fails fast, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the holder's references to its views.
    target.tvTitle = null;
    target.recyclerView = null;
    target.btnMore = null;
    target.layout_ads = null;
  }
}
