/*
 * Connects RecallActivity's view fields and its click handler to the views under a root view, and
 * undoes that in unbind. The back, cancel and call-back views all forward to onViewClicked through
 * ButterKnife's DebouncingOnClickListener, which drops rapid repeat taps. References to those
 * three views are kept so unbind can remove their listeners.
 */
package com.jalrolix.mocha.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class RecallActivity_ViewBinding implements Unbinder {
  private RecallActivity target;

  /**
   * Kept only so unbind can detach the click listener from it.
   */
  private View backButtonView;

  private View cancelView;

  private View callBackView;

  @UiThread
  public RecallActivity_ViewBinding(final RecallActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string is
    // used in that error message.
    view = Utils.findRequiredView(source, R.id.ab_back_btn, "field 'abBackBtn' and method 'onViewClicked'");
    target.abBackBtn = Utils.castView(view, R.id.ab_back_btn, "field 'abBackBtn'", ImageView.class);
    // The same view is both stored in the field and remembered here for later listener removal.
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", EllipsisTextView.class);
    target.abMoreBtn = Utils.findRequiredViewAsType(source, R.id.ab_more_btn, "field 'abMoreBtn'", ImageView.class);
    target.ivCallAvatar = Utils.findRequiredViewAsType(source, R.id.ivCallAvatar, "field 'ivCallAvatar'", RoundedImageView.class);
    target.tvCallName = Utils.findRequiredViewAsType(source, R.id.tvCallName, "field 'tvCallName'", TextView.class);
    target.tvCallLost = Utils.findRequiredViewAsType(source, R.id.tvCallLost, "field 'tvCallLost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", RoundTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCallBack, "field 'tvCallBack' and method 'onViewClicked'");
    target.tvCallBack = Utils.castView(view, R.id.tvCallBack, "field 'tvCallBack'", RoundTextView.class);
    callBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecallActivity target = this.target;
    // A second call throws. Clearing target first marks the binding as spent before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to views after unbind.
    target.abBackBtn = null;
    target.abTitle = null;
    target.abMoreBtn = null;
    target.ivCallAvatar = null;
    target.tvCallName = null;
    target.tvCallLost = null;
    target.tvCancel = null;
    target.tvCallBack = null;

    // Each listener holds the target, so it is removed to break that link before the reference
    // itself is dropped.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    callBackView.setOnClickListener(null);
    callBackView = null;
  }
}
