/*
 * Connects CreateNewTransferFragment to its inflated layout. The constructor resolves each
 * annotated view into the fragment's fields. It also attaches debouncing click listeners to the
 * choose-contact icon, transfer button, change-password text and back button, each forwarding to
 * onViewClicked. Those four clickable views are kept here so unbind can detach their listeners.
 * unbind works once: it nulls the fragment's ten bound fields and the four kept views, and a
 * second call throws IllegalStateException.
 */
package com.jalrolix.mocha.fragment.transfermoney.agency;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class CreateNewTransferFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private CreateNewTransferFragment target;

  /**
   * The four views below are kept only so that unbind can remove their listeners.
   */
  private View chooseContactView;

  private View transferButton;

  private View changePassView;

  private View backButton;

  /**
   * Each findRequired call throws when its id is missing from source, so every listed id must
   * exist in the layout.
   */
  @UiThread
  public CreateNewTransferFragment_ViewBinding(final CreateNewTransferFragment target,
      View source) {
    this.target = target;

    View view;
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", EllipsisTextView.class);
    target.tilNumb = Utils.findRequiredViewAsType(source, R.id.tilNumb, "field 'tilNumb'", TextInputLayout.class);
    // A view that is both a field and a click target is found once, cast to the field's type with
    // castView, then given its listener.
    view = Utils.findRequiredView(source, R.id.ivChooseContact, "field 'ivChooseContact' and method 'onViewClicked'");
    target.ivChooseContact = Utils.castView(view, R.id.ivChooseContact, "field 'ivChooseContact'", ImageView.class);
    chooseContactView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click's
    // re-enable has run, and this flag is shared across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tilAmount = Utils.findRequiredViewAsType(source, R.id.tilAmount, "field 'tilAmount'", TextInputLayout.class);
    target.tilContent = Utils.findRequiredViewAsType(source, R.id.tilContent, "field 'tilContent'", TextInputLayout.class);
    target.tilPass = Utils.findRequiredViewAsType(source, R.id.tilPass, "field 'tilPass'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTransfer, "field 'btnTransfer' and method 'onViewClicked'");
    target.btnTransfer = Utils.castView(view, R.id.btnTransfer, "field 'btnTransfer'", RoundTextView.class);
    transferButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChangePass, "field 'tvChangePass' and method 'onViewClicked'");
    target.tvChangePass = Utils.castView(view, R.id.tvChangePass, "field 'tvChangePass'", TextView.class);
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // rvHistory and scrollView have no click handler, so only their fields are set.
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // The back button has no field. Only its listener is attached, and the view is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.ab_back_btn, "method 'onViewClicked'");
    backButton = view;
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
    CreateNewTransferFragment target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of touching views that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.abTitle = null;
    target.tilNumb = null;
    target.ivChooseContact = null;
    target.tilAmount = null;
    target.tilContent = null;
    target.tilPass = null;
    target.btnTransfer = null;
    target.tvChangePass = null;
    target.rvHistory = null;
    target.scrollView = null;

    // Removing the listeners means these views no longer refer to the fragment after unbind.
    chooseContactView.setOnClickListener(null);
    chooseContactView = null;
    transferButton.setOnClickListener(null);
    transferButton = null;
    changePassView.setOnClickListener(null);
    changePassView = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
