/*
 * Wires SecurityDetailFragment's views for ButterKnife: the constructor looks up each required
 * view by id, stores it in the fragment's fields, and hooks the three footer buttons to the
 * fragment's onClickView. unbind reverses all of this. The fragment must keep the Unbinder and
 * call unbind once when its view goes away.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SecurityDetailFragment_ViewBinding implements Unbinder {
  private SecurityDetailFragment target;
  /**
   * The footer buttons are also held here so that unbind can remove their click listeners after
   * the fragment's fields are cleared.
   */
  private View viewButton01;
  private View viewButton02;
  private View viewButton03;

  @UiThread
  public SecurityDetailFragment_ViewBinding(final SecurityDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws IllegalStateException naming the field when the id is
    // missing from the layout, so the layout must contain every view listed.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // noDataView and viewActionFooter are bound as plain View, so any view type with that id fits.
    target.noDataView = Utils.findRequiredView(source, R.id.layout_no_data, "field 'noDataView'");
    target.iconNoData = Utils.findRequiredViewAsType(source, R.id.icon_no_data, "field 'iconNoData'", ImageView.class);
    target.tvTitleNoData = Utils.findRequiredViewAsType(source, R.id.tv_title_no_data, "field 'tvTitleNoData'", TextView.class);
    target.tvDescNoData = Utils.findRequiredViewAsType(source, R.id.tv_description_no_data, "field 'tvDescNoData'", TextView.class);
    target.viewActionFooter = Utils.findRequiredView(source, R.id.layout_action_footer, "field 'viewActionFooter'");
    target.ivIconActionFooter01 = Utils.findRequiredViewAsType(source, R.id.icon_action_footer_01, "field 'ivIconActionFooter01'", ImageView.class);
    target.ivIconActionFooter02 = Utils.findRequiredViewAsType(source, R.id.icon_action_footer_02, "field 'ivIconActionFooter02'", ImageView.class);
    target.ivIconActionFooter03 = Utils.findRequiredViewAsType(source, R.id.icon_action_footer_03, "field 'ivIconActionFooter03'", ImageView.class);
    target.tvTitleActionFooter01 = Utils.findRequiredViewAsType(source, R.id.tv_title_action_footer_01, "field 'tvTitleActionFooter01'", TextView.class);
    target.tvTitleActionFooter02 = Utils.findRequiredViewAsType(source, R.id.tv_title_action_footer_02, "field 'tvTitleActionFooter02'", TextView.class);
    target.tvTitleActionFooter03 = Utils.findRequiredViewAsType(source, R.id.tv_title_action_footer_03, "field 'tvTitleActionFooter03'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_action_footer_01, "field 'btnActionFooter01' and method 'onClickView'");
    target.btnActionFooter01 = view;
    viewButton01 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three buttons call the same onClickView, which has to tell them apart by the view
        // passed in.
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_action_footer_02, "field 'btnActionFooter02' and method 'onClickView'");
    target.btnActionFooter02 = view;
    viewButton02 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_action_footer_03, "field 'btnActionFooter03' and method 'onClickView'");
    target.btnActionFooter03 = view;
    viewButton03 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityDetailFragment target = this.target;
    // The target is nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noDataView = null;
    target.iconNoData = null;
    target.tvTitleNoData = null;
    target.tvDescNoData = null;
    target.viewActionFooter = null;
    target.ivIconActionFooter01 = null;
    target.ivIconActionFooter02 = null;
    target.ivIconActionFooter03 = null;
    target.tvTitleActionFooter01 = null;
    target.tvTitleActionFooter02 = null;
    target.tvTitleActionFooter03 = null;
    target.btnActionFooter01 = null;
    target.btnActionFooter02 = null;
    target.btnActionFooter03 = null;

    // Detaching the listeners drops their hold on the fragment, which the anonymous listener
    // classes capture.
    viewButton01.setOnClickListener(null);
    viewButton01 = null;
    viewButton02.setOnClickListener(null);
    viewButton02 = null;
    viewButton03.setOnClickListener(null);
    viewButton03 = null;
  }
}
