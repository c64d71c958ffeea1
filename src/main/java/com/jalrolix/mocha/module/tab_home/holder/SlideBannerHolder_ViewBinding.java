/*
 * Sets the holder's recyclerView and indicator fields to the views found by id under source, and
 * clears them again on unbind. findRequiredViewAsType throws when a view is missing or has another
 * type. unbind works once; a second call throws because target is already null.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.ui.view.indicator.OverflowPagerIndicator;

public class SlideBannerHolder_ViewBinding implements Unbinder {
  private SlideBannerHolder target;

  @UiThread
  public SlideBannerHolder_ViewBinding(SlideBannerHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.indicator = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.indicator, "field 'indicator'", OverflowPagerIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlideBannerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.indicator = null;
  }
}
