/*
 * Binds ConfigTabHomeFragment's recycler view and routes clicks on the icOption view to
 * onViewClicked. unbind clears both, so the fragment holds no reference to its old views.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ConfigTabHomeFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private ConfigTabHomeFragment target;

  private View optionView;

  @UiThread
  public ConfigTabHomeFragment_ViewBinding(ConfigTabHomeFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvTabHome = Utils.findRequiredViewAsType(source, R.id.recyclerViewConfig, "field 'rvTabHome'", RecyclerView.class);

    optionView = Utils.findRequiredView(source, R.id.icOption, "method 'onViewClicked'");
    // DebouncingOnClickListener ignores clicks that arrive before the next frame after a handled
    // click, so a rapid double tap opens only one dialog.
    optionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConfigTabHomeFragment target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTabHome = null;

    optionView.setOnClickListener(null);
    optionView = null;

    super.unbind();
  }
}
