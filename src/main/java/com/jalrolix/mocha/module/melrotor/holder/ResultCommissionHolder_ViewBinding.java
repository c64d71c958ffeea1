/*
 * Connects a ResultCommissionHolder to its row view: the constructor stores two text views found
 * by id in the holder's fields. unbind nulls those fields and drops the holder reference, and may
 * run only once.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ResultCommissionHolder_ViewBinding implements Unbinder {
  private ResultCommissionHolder target;

  @UiThread
  public ResultCommissionHolder_ViewBinding(ResultCommissionHolder target, View source) {
    this.target = target;

    // Optional lookup: a layout without this id leaves the field null instead of failing, so
    // holder code must null-check it.
    target.tvTransaction = Utils.findOptionalViewAsType(source, R.id.tv_transaction, "field 'tvTransaction'", TextView.class);
    target.tvCommission = Utils.findOptionalViewAsType(source, R.id.tv_commission, "field 'tvCommission'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultCommissionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTransaction = null;
    target.tvCommission = null;
  }
}
