/*
 * Binds SecurityActivity's title text, divider line and back button, and undoes this in unbind.
 * All three views are required, so a layout missing any of them throws during construction.
 */
package com.jalrolix.mocha.module.security.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SecurityActivity_ViewBinding implements Unbinder {
  private SecurityActivity target;

  private View viewButtonBack;

  @UiThread
  public SecurityActivity_ViewBinding(final SecurityActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
    // Kept so unbind can detach the back button's listener after the activity's fields are
    // cleared. The debouncing listener collapses rapid repeat taps into one onBackClick.
    viewButtonBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.line = null;

    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
  }
}
