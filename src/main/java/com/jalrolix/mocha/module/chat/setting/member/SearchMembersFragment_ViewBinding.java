/*
 * Ties SearchMembersFragment's annotated fields to views in its inflated layout and sends clicks
 * on the back and clear icons to its onClick. The constructor fills the fields and sets the
 * listeners, and unbind empties them again, so unbind must come after construction and only once.
 */
package com.jalrolix.mocha.module.chat.setting.member;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SearchMembersFragment_ViewBinding implements Unbinder {
  private SearchMembersFragment target;

  /**
   * Kept so that unbind can remove the click listener from this view.
   */
  private View ivBackView;

  private View ivClearView;

  /**
   * Each required lookup fails when the view is absent from the layout, and the error names the
   * field involved; every lookup is done before the constructor returns.
   */
  @UiThread
  public SearchMembersFragment_ViewBinding(final SearchMembersFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", AppCompatImageView.class);
    ivBackView = view;
    // The debouncing listener ignores a second click that comes before the first has been handled,
    // so a double tap does not go back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", AppCompatImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'layoutToolbar'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
    target.txtEmptyTitle = Utils.findRequiredViewAsType(source, R.id.txt_empty_title, "field 'txtEmptyTitle'", AppCompatTextView.class);
    target.txtEmptyMess = Utils.findRequiredViewAsType(source, R.id.txt_empty_mess, "field 'txtEmptyMess'", AppCompatTextView.class);
  }

  /**
   * A second call throws, because target is cleared on the first one.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchMembersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.edtSearch = null;
    target.ivClear = null;
    target.layoutToolbar = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.layoutEmpty = null;
    target.txtEmptyTitle = null;
    target.txtEmptyMess = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after the
    // fields are cleared.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivClearView.setOnClickListener(null);
    ivClearView = null;
  }
}
