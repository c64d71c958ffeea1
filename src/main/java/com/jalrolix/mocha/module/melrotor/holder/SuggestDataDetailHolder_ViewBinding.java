/*
 * Fills a SuggestDataDetailHolder's title, description and submit-button fields from its row view.
 * unbind clears them again and throws if it is called a second time.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SuggestDataDetailHolder_ViewBinding implements Unbinder {
  private SuggestDataDetailHolder target;

  @UiThread
  public SuggestDataDetailHolder_ViewBinding(SuggestDataDetailHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findOptionalViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // The button is looked up with plain findViewById, so a layout without it leaves btnSubmit
    // null rather than raising an error; the holder checks for that.
    target.btnSubmit = source.findViewById(R.id.button_submit);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestDataDetailHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDesc = null;
    target.btnSubmit = null;
  }
}
