/*
 * Connects ChangePassFragment to its inflated layout. The constructor looks up the title and the
 * two password layouts and stores them in the fragment's fields. It also routes clicks on the back
 * and verify buttons to onViewClicked. unbind undoes this once, nulling those fields and removing
 * both listeners, and a second call throws IllegalStateException.
 */
package com.jalrolix.mocha.fragment.transfermoney.agency;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

public class ChangePassFragment_ViewBinding implements Unbinder {
  private ChangePassFragment target;

  private View backButton;

  private View verifyButton;

  /**
   * Each findRequired call throws when its id is missing from source, so the layout must contain
   * all five ids.
   */
  @UiThread
  public ChangePassFragment_ViewBinding(final ChangePassFragment target, View source) {
    this.target = target;

    View view;
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", EllipsisTextView.class);
    target.tilNewPass = Utils.findRequiredViewAsType(source, R.id.tilNewPass, "field 'tilNewPass'", TextInputLayout.class);
    target.tilRePass = Utils.findRequiredViewAsType(source, R.id.tilRePass, "field 'tilRePass'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.ab_back_btn, "method 'onViewClicked'");
    backButton = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click's
    // re-enable has run. This flag is shared across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVerify, "method 'onViewClicked'");
    verifyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePassFragment target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of touching views that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.abTitle = null;
    target.tilNewPass = null;
    target.tilRePass = null;

    backButton.setOnClickListener(null);
    backButton = null;
    verifyButton.setOnClickListener(null);
    verifyButton = null;
  }
}
