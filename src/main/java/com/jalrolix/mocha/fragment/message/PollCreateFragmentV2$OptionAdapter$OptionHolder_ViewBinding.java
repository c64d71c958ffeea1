/*
 * Connects an option row of the poll option list to its holder. The constructor fills tvOptionName
 * and routes debounced clicks on the row's close icon to onViewClicked, which asks for that
 * option's removal. unbind clears the text field, detaches the listener and releases the holder.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class PollCreateFragmentV2$OptionAdapter$OptionHolder_ViewBinding implements Unbinder {
  private PollCreateFragmentV2.OptionAdapter.OptionHolder target;

  /**
   * Kept untyped only so unbind can remove the close icon's listener.
   */
  private View ivCloseView;

  @UiThread
  public PollCreateFragmentV2$OptionAdapter$OptionHolder_ViewBinding(
      final PollCreateFragmentV2.OptionAdapter.OptionHolder target, View source) {
    this.target = target;

    View view;
    target.tvOptionName = Utils.findRequiredViewAsType(source, R.id.tv_option_name, "field 'tvOptionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    ivCloseView = view;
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
    // The target is read into a local before the member is nulled, so its field can still be
    // cleared afterwards.
    PollCreateFragmentV2.OptionAdapter.OptionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOptionName = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
