/*
 * Attaches a NotFoundHolder to its row. The constructor fills the title, name and divider fields
 * from required view ids and routes taps on the title layout to onClickItem. unbind may run only
 * once; it clears those fields and removes the click listener.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class NotFoundHolder_ViewBinding implements Unbinder {
  private NotFoundHolder target;

  private View titleView;

  @UiThread
  public NotFoundHolder_ViewBinding(NotFoundHolder target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    // The title layout is not stored on the holder, so keeping it in titleView is the only way
    // unbind can reach it to remove the listener.
    view = Utils.findRequiredView(source, R.id.layout_title, "method 'onClickItem'");
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotFoundHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvName = null;
    target.line = null;

    titleView.setOnClickListener(null);
    titleView = null;
  }
}
