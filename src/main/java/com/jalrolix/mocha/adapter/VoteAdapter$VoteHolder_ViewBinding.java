/*
 * Binds the checkbox icon, the PollLayout and the root layout of a vote row onto the holder by id,
 * and nulls them on unbind. A missing id or a view of another class makes the constructor fail, so
 * the row layout must supply all three.
 */
package com.jalrolix.mocha.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.view.PollLayout;
import com.jalrolix.mocha35.R;

public class VoteAdapter$VoteHolder_ViewBinding implements Unbinder {
  private VoteAdapter.VoteHolder target;

  @UiThread
  public VoteAdapter$VoteHolder_ViewBinding(VoteAdapter.VoteHolder target, View source) {
    this.target = target;

    target.ivCheckbox = Utils.findRequiredViewAsType(source, R.id.iv_checkbox, "field 'ivCheckbox'", ImageView.class);
    target.pollLayout = Utils.findRequiredViewAsType(source, R.id.pollLayout, "field 'pollLayout'", PollLayout.class);
    target.rootItemPollDetail = Utils.findRequiredViewAsType(source, R.id.root_item_poll_detail, "field 'rootItemPollDetail'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoteAdapter.VoteHolder target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheckbox = null;
    target.pollLayout = null;
    target.rootItemPollDetail = null;
  }
}
