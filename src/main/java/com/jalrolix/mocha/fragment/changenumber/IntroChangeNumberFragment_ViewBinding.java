/*
 * Fills and clears the one view field of IntroChangeNumberFragment. The constructor finds
 * tvBackUpChangeNumber in the inflated root and stores it on the fragment, and unbind drops the
 * fragment reference and nulls that field.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class IntroChangeNumberFragment_ViewBinding implements Unbinder {
  private IntroChangeNumberFragment target;

  @UiThread
  public IntroChangeNumberFragment_ViewBinding(IntroChangeNumberFragment target, View source) {
    this.target = target;

    target.tvBackUpChangeNumber = Utils.findRequiredViewAsType(source, R.id.tvBackUpChangeNumber, "field 'tvBackUpChangeNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroChangeNumberFragment target = this.target;
    // Target is cleared on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackUpChangeNumber = null;
  }
}
