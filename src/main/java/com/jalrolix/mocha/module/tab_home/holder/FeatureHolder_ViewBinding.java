package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

/**
 * recyclerView is required, so a layout without recycler_view fails at binding time.
 */
public class FeatureHolder_ViewBinding implements Unbinder {
  private FeatureHolder target;

  @UiThread
  public FeatureHolder_ViewBinding(FeatureHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureHolder target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
