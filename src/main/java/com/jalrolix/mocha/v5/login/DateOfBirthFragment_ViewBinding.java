/*
 * Wires DateOfBirthFragment to its inflated layout. It assigns the view fields, attaches click
 * listeners that all forward to onViewClicked, and keeps the clicked views so unbind can detach
 * them. Every lookup is required, so a layout missing any of these ids fails at construction.
 * unbind reverses both steps once, and a second call throws.
 */
package com.jalrolix.mocha.v5.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class DateOfBirthFragment_ViewBinding implements Unbinder {
  private DateOfBirthFragment target;

  private View btnContinueView;

  private View tilDOBView;

  /**
   * Kept only so unbind can remove the listeners; the back view and the two gender rows have no
   * field in the fragment.
   */
  private View ivBackView;

  private View llGenderMaleView;

  private View llGenderFemaleView;

  @UiThread
  public DateOfBirthFragment_ViewBinding(final DateOfBirthFragment target, View source) {
    this.target = target;

    View view;
    // The continue button is both a field and a click source, so it is found once, cast for the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onViewClicked'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", RoundTextView.class);
    btnContinueView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a posted reset
    // runs, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tilDOB is handled the same way; its taps reach onViewClicked and open the picker.
    view = Utils.findRequiredView(source, R.id.tilDOB, "field 'tilDOB' and method 'onViewClicked'");
    target.tilDOB = Utils.castView(view, R.id.tilDOB, "field 'tilDOB'", TextInputLayout.class);
    tilDOBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views are only styled by the fragment, so they get fields but no listeners.
    target.tvGenderTitle = Utils.findRequiredViewAsType(source, R.id.tvGenderTitle, "field 'tvGenderTitle'", TextView.class);
    target.ivBgMale = Utils.findRequiredViewAsType(source, R.id.ivBgMale, "field 'ivBgMale'", CircleImageView.class);
    target.ivMale = Utils.findRequiredViewAsType(source, R.id.ivMale, "field 'ivMale'", ImageView.class);
    target.tvGenderMale = Utils.findRequiredViewAsType(source, R.id.tvGenderMale, "field 'tvGenderMale'", AppCompatTextView.class);
    target.ivBgFemale = Utils.findRequiredViewAsType(source, R.id.ivBgFemale, "field 'ivBgFemale'", CircleImageView.class);
    target.ivFemale = Utils.findRequiredViewAsType(source, R.id.ivFemale, "field 'ivFemale'", ImageView.class);
    target.tvGenderFemale = Utils.findRequiredViewAsType(source, R.id.tvGenderFemale, "field 'tvGenderFemale'", AppCompatTextView.class);
    // The back view and the gender rows are click sources only, with no field assigned.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llGenderMale, "method 'onViewClicked'");
    llGenderMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llGenderFemale, "method 'onViewClicked'");
    llGenderFemaleView = view;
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
    DateOfBirthFragment target = this.target;
    // target is nulled on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field references are cleared so the fragment keeps no views after onDestroyView.
    target.btnContinue = null;
    target.tilDOB = null;
    target.tvGenderTitle = null;
    target.ivBgMale = null;
    target.ivMale = null;
    target.tvGenderMale = null;
    target.ivBgFemale = null;
    target.ivFemale = null;
    target.tvGenderFemale = null;

    // Listeners are removed from the kept views too, so the layout no longer calls into the
    // fragment.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    tilDOBView.setOnClickListener(null);
    tilDOBView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llGenderMaleView.setOnClickListener(null);
    llGenderMaleView = null;
    llGenderFemaleView.setOnClickListener(null);
    llGenderFemaleView = null;
  }
}
