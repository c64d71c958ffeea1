/*
 * Wires BaseSettingFragment's toolbar fields to views in the source. Each lookup is optional, so a
 * missing view leaves its field null. The back icon, when present, gets a debouncing click
 * listener that calls onClickView. unbind clears every field and detaches that listener, and it
 * throws if called twice.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrolix.mocha35.R;

public class BaseSettingFragment_ViewBinding implements Unbinder {
  private BaseSettingFragment target;

  /**
   * Kept only so unbind can remove the click listener; it stays null when the layout has no back
   * icon.
   */
  private View viewIcBackToolbar;

  @UiThread
  public BaseSettingFragment_ViewBinding(final BaseSettingFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.icBackToolbar);
    target.icBackToolbar = Utils.castView(view, R.id.icBackToolbar, "field 'icBackToolbar'", AppCompatImageView.class);
    if (view != null) {
      viewIcBackToolbar = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickView(p0);
        }
      });
    }
    target.txtTitle = Utils.findOptionalViewAsType(source, R.id.txtTitleToolbar, "field 'txtTitle'", AppCompatTextView.class);
    target.icOptionToolbar = Utils.findOptionalViewAsType(source, R.id.icOption, "field 'icOptionToolbar'", AppCompatImageView.class);
    target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  /**
   * Subclass bindings must call this; the one for BackupFragment clears its own field first and
   * calls this last.
   */
  @CallSuper
  @Override
  public void unbind() {
    BaseSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icBackToolbar = null;
    target.txtTitle = null;
    target.icOptionToolbar = null;
    target.appBarLayout = null;

    if (viewIcBackToolbar != null) {
      viewIcBackToolbar.setOnClickListener(null);
      viewIcBackToolbar = null;
    }
  }
}
