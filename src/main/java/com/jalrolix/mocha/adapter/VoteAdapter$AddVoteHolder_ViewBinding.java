/*
 * Finds the clickable root of the add-option row, stores it on the holder as a LinearLayout, and
 * routes taps on it to onRootItemPollDetailClicked. unbind later releases both the field and the
 * click listener.
 */
package com.jalrolix.mocha.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class VoteAdapter$AddVoteHolder_ViewBinding implements Unbinder {
  private VoteAdapter.AddVoteHolder target;

  private View rootItemPollDetailView;

  @UiThread
  public VoteAdapter$AddVoteHolder_ViewBinding(final VoteAdapter.AddVoteHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root_item_poll_detail, "field 'rootItemPollDetail' and method 'onRootItemPollDetailClicked'");
    target.rootItemPollDetail = Utils.castView(view, R.id.root_item_poll_detail, "field 'rootItemPollDetail'", LinearLayout.class);
    // The view is also kept here because unbind nulls the holder's field and still needs the view
    // to remove its listener.
    rootItemPollDetailView = view;
    // DebouncingOnClickListener drops a click that follows too closely on one already being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRootItemPollDetailClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VoteAdapter.AddVoteHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootItemPollDetail = null;

    // Removing the listener stops taps from reaching a holder whose bindings are gone.
    rootItemPollDetailView.setOnClickListener(null);
    rootItemPollDetailView = null;
  }
}
