/*
 * Looks up the four tappable areas of a UtilitiesHolder row and stores them in its fields. unbind
 * nulls them along with the holder reference and refuses a second call.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class UtilitiesHolder_ViewBinding implements Unbinder {
  private UtilitiesHolder target;

  @UiThread
  public UtilitiesHolder_ViewBinding(UtilitiesHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredView throws IllegalStateException naming the field when the id is
    // missing. Binding therefore fails when the row is created, rather than leaving a null view.
    target.viewTopUp = Utils.findRequiredView(source, R.id.layout_top_up, "field 'viewTopUp'");
    target.viewChargingHistory = Utils.findRequiredView(source, R.id.layout_charging_history, "field 'viewChargingHistory'");
    target.viewViettelPlus = Utils.findRequiredView(source, R.id.layout_viettel_plus, "field 'viewViettelPlus'");
    target.viewShop = Utils.findRequiredView(source, R.id.layout_shop, "field 'viewShop'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UtilitiesHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.viewTopUp = null;
    target.viewChargingHistory = null;
    target.viewViettelPlus = null;
    target.viewShop = null;
  }
}
