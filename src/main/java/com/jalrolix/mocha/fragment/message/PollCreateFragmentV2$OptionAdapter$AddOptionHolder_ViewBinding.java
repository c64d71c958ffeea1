/*
 * Connects the add-option row of the poll option list to its holder. The constructor looks up the
 * row's root view and sends its debounced clicks to the holder's onViewClicked. unbind drops the
 * holder and the listener.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class PollCreateFragmentV2$OptionAdapter$AddOptionHolder_ViewBinding implements Unbinder {
  private PollCreateFragmentV2.OptionAdapter.AddOptionHolder target;

  private View rootView;

  /**
   * The root view must exist in the row layout, or ButterKnife throws with the quoted description.
   */
  @UiThread
  public PollCreateFragmentV2$OptionAdapter$AddOptionHolder_ViewBinding(
      final PollCreateFragmentV2.OptionAdapter.AddOptionHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root_item_poll_create, "method 'onViewClicked'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag, so a second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
