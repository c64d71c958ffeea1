/*
 * Binds FirewallSettingFragment's description and setting button and sends button clicks to
 * onSettingClick; unbind clears both fields and the listener. Both views are required, so a layout
 * missing either one throws while binding.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class FirewallSettingFragment_ViewBinding implements Unbinder {
  private FirewallSettingFragment target;

  private View viewButtonSetting;

  @UiThread
  public FirewallSettingFragment_ViewBinding(final FirewallSettingFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_setting, "field 'btnSetting' and method 'onSettingClick'");
    // One view serves as both the field and the click source, so it is found once without a type
    // and then cast to TextView for the field.
    target.btnSetting = Utils.castView(view, R.id.button_setting, "field 'btnSetting'", TextView.class);
    viewButtonSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirewallSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.tvDesc = null;
    target.btnSetting = null;

    viewButtonSetting.setOnClickListener(null);
    viewButtonSetting = null;
  }
}
