/*
 * Binds PINSettingFragment's annotated fields to views in the inflated layout and routes clicks on
 * the fingerprint icon and the back icon to onViewClicked. The constructor throws if any id is
 * missing or its view has the wrong type. unbind clears those fields and both click listeners, and
 * a second unbind throws.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.v5.widget.ViewPIN;
import com.jalrolix.mocha35.R;

public class PINSettingFragment_ViewBinding implements Unbinder {
  private PINSettingFragment target;

  /**
   * Kept only so unbind can remove its click listener and drop the reference.
   */
  private View backView;

  private View fingerprintView;

  @UiThread
  public PINSettingFragment_ViewBinding(final PINSettingFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.txtTitleToolbar, "field 'tvTitleToolbar'", AppCompatTextView.class);
    target.tvTitlePIN = Utils.findRequiredViewAsType(source, R.id.tvTitlePin, "field 'tvTitlePIN'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ivUseFingerprint, "field 'ivUseFingerprint' and method 'onViewClicked'");
    target.ivUseFingerprint = Utils.castView(view, R.id.ivUseFingerprint, "field 'ivUseFingerprint'", CircleImageView.class);
    fingerprintView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNotePin = Utils.findRequiredViewAsType(source, R.id.tvNotePin, "field 'tvNotePin'", AppCompatTextView.class);
    target.viewPIN = Utils.findRequiredViewAsType(source, R.id.viewPIN, "field 'viewPIN'", ViewPIN.class);
    view = Utils.findRequiredView(source, R.id.icBackToolbar, "field 'icBackToolbar' and method 'onViewClicked'");
    target.icBackToolbar = Utils.castView(view, R.id.icBackToolbar, "field 'icBackToolbar'", AppCompatImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PINSettingFragment target = this.target;
    // target is set to null right after this check, so a repeated unbind fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleToolbar = null;
    target.tvTitlePIN = null;
    target.ivUseFingerprint = null;
    target.tvNotePin = null;
    target.viewPIN = null;
    target.icBackToolbar = null;

    fingerprintView.setOnClickListener(null);
    fingerprintView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
