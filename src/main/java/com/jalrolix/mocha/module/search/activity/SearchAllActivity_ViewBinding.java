/*
 * Connects SearchAllActivity's annotated fields to views in a layout and routes taps on the back
 * and clear buttons to onClickView. The constructor fills every field and attaches the click
 * listeners, keeping its own references to the two buttons; unbind nulls the fields and detaches
 * those listeners, and may run only once.
 */
package com.jalrolix.mocha.module.search.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;

public class SearchAllActivity_ViewBinding implements Unbinder {
  private SearchAllActivity target;

  private View viewButtonBack;

  private View viewButtonClear;

  /**
   * Each lookup is a required one, so a missing id fails binding instead of leaving a field null.
   */
  @UiThread
  public SearchAllActivity_ViewBinding(SearchAllActivity target, View source) {
    this.target = target;

    View view;
    target.viewResult = Utils.findRequiredView(source, R.id.layout_result, "field 'viewResult'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack' and method 'onClickView'");
    target.btnBack = view;
    viewButtonBack = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClickView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear, "field 'btnClear' and method 'onClickView'");
    target.btnClear = view;
    viewButtonClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.viewNoHistory = Utils.findRequiredView(source, R.id.layout_no_history_search, "field 'viewNoHistory'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAllActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewResult = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.editSearch = null;
    target.btnBack = null;
    target.btnClear = null;
    target.recyclerView = null;
    target.viewNoHistory = null;

    // The saved button references let the listeners be detached even though the activity's fields
    // are already null.
    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
    viewButtonClear.setOnClickListener(null);
    viewButtonClear = null;
  }
}
