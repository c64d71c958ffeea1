package com.jalrolix.mocha.module.saving.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

/**
 * Binds SavingSearchFragment's two date fields and routes taps on them and on the five buttons to
 * the fragment's handlers, then detaches all of it on unbind.
 */
public class SavingSearchFragment_ViewBinding implements Unbinder {
  private SavingSearchFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener. The fragment itself holds
   * only the two EditTexts.
   */
  private View viewStartDate;

  private View viewEndDate;

  private View view7Days;

  private View view30Days;

  private View viewThisMonth;

  private View viewThisWeek;

  private View viewSubmit;

  @UiThread
  public SavingSearchFragment_ViewBinding(SavingSearchFragment target, View source) {
    this.target = target;

    View view;
    // Looked up once and used both as the bound EditText field and as the click target. castView
    // throws if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.edit_start_date, "field 'editStartDate' and method 'onStartDateClick'");
    target.editStartDate = Utils.castView(view, R.id.edit_start_date, "field 'editStartDate'", EditText.class);
    viewStartDate = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_end_date, "field 'editEndDate' and method 'onEndDateClick'");
    target.editEndDate = Utils.castView(view, R.id.edit_end_date, "field 'editEndDate'", EditText.class);
    viewEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClick();
      }
    });
    // The buttons get no field in the fragment; only their click listeners are wired.
    view = Utils.findRequiredView(source, R.id.button_7_days, "method 'on7DaysClick'");
    view7Days = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on7DaysClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_30_days, "method 'on30DaysClick'");
    view30Days = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on30DaysClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_this_week, "method 'onThisWeekClick'");
    viewThisWeek = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThisWeekClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_this_month, "method 'onThisMonthClick'");
    viewThisMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThisMonthClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onSubmitClick'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SavingSearchFragment target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first. Then every listener is removed, so released views
    // no longer call into the fragment.
    target.editStartDate = null;
    target.editEndDate = null;

    viewStartDate.setOnClickListener(null);
    viewStartDate = null;
    viewEndDate.setOnClickListener(null);
    viewEndDate = null;
    view7Days.setOnClickListener(null);
    view7Days = null;
    view30Days.setOnClickListener(null);
    view30Days = null;
    viewThisWeek.setOnClickListener(null);
    viewThisWeek = null;
    viewThisMonth.setOnClickListener(null);
    viewThisMonth = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
