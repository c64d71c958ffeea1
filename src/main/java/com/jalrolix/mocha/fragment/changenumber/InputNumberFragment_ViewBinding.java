/*
 * Assigns InputNumberFragment's three view fields from its layout when the fragment binds, and
 * clears them on unbind. No click handlers are wired here; the fragment sets its own listeners.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class InputNumberFragment_ViewBinding implements Unbinder {
  private InputNumberFragment target;

  @UiThread
  public InputNumberFragment_ViewBinding(InputNumberFragment target, View source) {
    this.target = target;

    // Each lookup fails the bind if the view is missing or has another type.
    target.spCountryCode = Utils.findRequiredViewAsType(source, R.id.spCountryCode, "field 'spCountryCode'", Spinner.class);
    target.editPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'editPhoneNumber'", EditText.class);
    target.tvCurrentNumber = Utils.findRequiredViewAsType(source, R.id.tvCurrentNumber, "field 'tvCurrentNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputNumberFragment target = this.target;
    // Unbinding twice throws; after the first call the fragment's view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spCountryCode = null;
    target.editPhoneNumber = null;
    target.tvCurrentNumber = null;
  }
}
