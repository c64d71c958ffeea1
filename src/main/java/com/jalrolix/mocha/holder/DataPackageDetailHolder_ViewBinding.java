/*
 * Wires the detail holder's view fields and its submit click, and undoes both on unbind. The text
 * views and the root view are looked up optionally and may stay null. button_submit is required,
 * so a layout without it fails when this binding is built. The click goes through a
 * DebouncingOnClickListener to onClickItem. The button is kept in buttonSubmitView so that unbind
 * can remove the listener.
 */
package com.jalrolix.mocha.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class DataPackageDetailHolder_ViewBinding implements Unbinder {
  private DataPackageDetailHolder target;

  private View buttonSubmitView;

  @UiThread
  public DataPackageDetailHolder_ViewBinding(final DataPackageDetailHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvShortDesc = Utils.findOptionalViewAsType(source, R.id.tv_short_desc, "field 'tvShortDesc'", TextView.class);
    target.tvDesc = Utils.findOptionalViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    View view;
    // Unlike the optional lookups, this throws when the id is missing; the message names
    // onClickItem, which depends on this view.
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onClickItem'");
    target.btnSubmit = Utils.castView(view, R.id.button_submit, "field 'btnSubmit'", TextView.class);
    buttonSubmitView = view;
    // The debouncing listener drops rapid repeated clicks before they reach onClickItem.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem();
      }
    });
    // A missing layout_root leaves viewRoot null, which the holder's constructor does not handle.
    target.viewRoot = source.findViewById(R.id.layout_root);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataPackageDetailHolder target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvShortDesc = null;
    target.tvDesc = null;
    target.btnSubmit = null;
    target.viewRoot = null;

    // Removing the listener drops the reference to the holder that the anonymous listener holds.
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;
  }
}
