/*
 * Assigns each of the seven TextViews of a CommissionDetailHolder from the source view by id and
 * sets them back to null on unbind. Each lookup is optional: an id missing from the layout gives a
 * null field, which the holder's null checks then skip. A view that is not a TextView makes the
 * lookup throw, and the description string names the field in that error.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class CommissionDetailHolder_ViewBinding implements Unbinder {
  private CommissionDetailHolder target;

  @UiThread
  public CommissionDetailHolder_ViewBinding(CommissionDetailHolder target, View source) {
    this.target = target;

    target.tvPhoneNumber = Utils.findOptionalViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.tvTimeInvited = Utils.findOptionalViewAsType(source, R.id.tv_time_invited, "field 'tvTimeInvited'", TextView.class);
    target.tvDataPackage = Utils.findOptionalViewAsType(source, R.id.tv_data_package, "field 'tvDataPackage'", TextView.class);
    target.tvPrice = Utils.findOptionalViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvTitleBonus = Utils.findOptionalViewAsType(source, R.id.tv_title_bonus, "field 'tvTitleBonus'", TextView.class);
    target.tvState = Utils.findOptionalViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvCommission = Utils.findOptionalViewAsType(source, R.id.tv_commission, "field 'tvCommission'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommissionDetailHolder target = this.target;
    // target is nulled on the first call, so calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.tvPhoneNumber = null;
    target.tvTimeInvited = null;
    target.tvDataPackage = null;
    target.tvPrice = null;
    target.tvTitleBonus = null;
    target.tvState = null;
    target.tvCommission = null;
  }
}
