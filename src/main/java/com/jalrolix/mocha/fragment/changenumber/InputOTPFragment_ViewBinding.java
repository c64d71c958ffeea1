/*
 * Fills InputOTPFragment's four view fields from its layout on bind and nulls them on unbind. The
 * fragment's countdown relies on passwordNoteSms becoming null here to stop.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.view.PinEntryEditText;
import com.jalrolix.mocha35.R;

public class InputOTPFragment_ViewBinding implements Unbinder {
  private InputOTPFragment target;

  @UiThread
  public InputOTPFragment_ViewBinding(InputOTPFragment target, View source) {
    this.target = target;

    // Each lookup fails the bind if the view is missing or has another type.
    target.tvDesInfo = Utils.findRequiredViewAsType(source, R.id.tvDesInfo, "field 'tvDesInfo'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.passwordNoteSms = Utils.findRequiredViewAsType(source, R.id.password_note_sms, "field 'passwordNoteSms'", TextView.class);
    target.txtPinEntry = Utils.findRequiredViewAsType(source, R.id.txt_pin_entry, "field 'txtPinEntry'", PinEntryEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputOTPFragment target = this.target;
    // A second unbind throws because the stored target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These are the nulls that the countdown's passwordNoteSms check observes after the view is
    // destroyed.
    target.tvDesInfo = null;
    target.tvNumber = null;
    target.passwordNoteSms = null;
    target.txtPinEntry = null;
  }
}
