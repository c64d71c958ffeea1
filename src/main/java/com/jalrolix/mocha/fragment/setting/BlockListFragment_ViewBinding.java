/*
 * Binds BlockListFragment's recycler view, throwing if the layout lacks it, and clears that field
 * again on unbind before the base bindings are released.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class BlockListFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private BlockListFragment target;

  @UiThread
  public BlockListFragment_ViewBinding(BlockListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_setting, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BlockListFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
