/*
 * Looks up the six views of a winner row in the given source view by id and stores them on the
 * holder, then clears them on unbind. findRequiredViewAsType fails when an id is missing or the
 * view has another class, so the row layout must contain all six with the listed types.
 */
package com.jalrolix.mocha.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class GameIQWinnerAdapter$WinnerHolder_ViewBinding implements Unbinder {
  private GameIQWinnerAdapter.WinnerHolder target;

  @UiThread
  public GameIQWinnerAdapter$WinnerHolder_ViewBinding(GameIQWinnerAdapter.WinnerHolder target, View source) {
    this.target = target;

    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'imgAvatar'", CircleImageView.class);
    target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tvAvatar, "field 'tvAvatar'", TextView.class);
    target.flAvatar = Utils.findRequiredViewAsType(source, R.id.flAvatar, "field 'flAvatar'", FrameLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPrize = Utils.findRequiredViewAsType(source, R.id.tvPrize, "field 'tvPrize'", TextView.class);
    target.rlViewHolder = Utils.findRequiredViewAsType(source, R.id.rlViewHolder, "field 'rlViewHolder'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameIQWinnerAdapter.WinnerHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the holder no longer references the released row views.
    target.imgAvatar = null;
    target.tvAvatar = null;
    target.flAvatar = null;
    target.tvName = null;
    target.tvPrize = null;
    target.rlViewHolder = null;
  }
}
