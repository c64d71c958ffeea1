/*
 * Connects InfoNameFragment to its inflated layout. The constructor finds each view by id in the
 * source view and stores btnContinue, tilUserName and ivAvatar in the fragment's fields. It gives
 * btnContinue, ivAvatar, llChangeAvatar, llConnectFb and ivBack click listeners that all call
 * onViewClicked with the clicked view, so that method tells them apart by id. The clickable views
 * are kept here so that unbind can remove their listeners.
 */
package com.jalrolix.mocha.v5.login;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class InfoNameFragment_ViewBinding implements Unbinder {
  private InfoNameFragment target;

  private View btnContinueView;

  private View ivAvatarView;

  private View changeAvatarView;

  private View connectFbView;

  private View backView;

  @UiThread
  public InfoNameFragment_ViewBinding(final InfoNameFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from the layout; the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onViewClicked'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", RoundTextView.class);
    btnContinueView = view;
    // The clicked view is passed on as p0, letting the fragment's switch on getId pick the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tilUserName = Utils.findRequiredViewAsType(source, R.id.tilUserName, "field 'tilUserName'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", RoundedImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llChangeAvatar, "method 'onViewClicked'");
    changeAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llConnectFb, "method 'onViewClicked'");
    connectFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Works once: target is cleared first, so a second call throws. Nulling the fragment's fields
   * and removing the listeners stops the views from calling back into the fragment after its view
   * is destroyed.
   */
  @Override
  @CallSuper
  public void unbind() {
    InfoNameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnContinue = null;
    target.tilUserName = null;
    target.ivAvatar = null;

    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    changeAvatarView.setOnClickListener(null);
    changeAvatarView = null;
    connectFbView.setOnClickListener(null);
    connectFbView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
