/*
 * Fills each bound view field of TopUpActivity by looking up its id under the given root view,
 * then clears all of those fields again on unbind. A lookup that fails stops the binding with an
 * error that names the field.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha35.R;

public class TopUpActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; it is nulled on unbind to mark the bindings as
   * cleared.
   */
  private TopUpActivity target;

  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target, View source) {
    this.target = target;

    // The AsType lookups also check the view's class. The description string names the field in
    // the error message.
    target.textInputCardCode = Utils.findRequiredViewAsType(source, R.id.text_input_card_code, "field 'textInputCardCode'", TextInputLayout.class);
    target.textInputCaptcha = Utils.findRequiredViewAsType(source, R.id.text_input_captcha, "field 'textInputCaptcha'", TextInputLayout.class);
    target.loadingCaptcha = Utils.findRequiredView(source, R.id.loading_captcha, "field 'loadingCaptcha'");
    target.ivCaptcha = Utils.findRequiredViewAsType(source, R.id.iv_captcha, "field 'ivCaptcha'", ImageView.class);
    target.ivRenewCaptcha = Utils.findRequiredView(source, R.id.iv_renew_captcha, "field 'ivRenewCaptcha'");
    target.btnSubmit = Utils.findRequiredView(source, R.id.button_submit, "field 'btnSubmit'");
    target.btnBack = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.tvReceiverNumber = Utils.findRequiredViewAsType(source, R.id.tv_receiver_number, "field 'tvReceiverNumber'", TextView.class);
    target.viewRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TopUpActivity target = this.target;
    // A second unbind call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInputCardCode = null;
    target.textInputCaptcha = null;
    target.loadingCaptcha = null;
    target.ivCaptcha = null;
    target.ivRenewCaptcha = null;
    target.btnSubmit = null;
    target.btnBack = null;
    target.tvReceiverNumber = null;
    target.viewRoot = null;
  }
}
