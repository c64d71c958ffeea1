/*
 * Connects a HistorySearchHolder to the views inside one inflated row. The constructor looks up
 * each required view by id, stores it in the holder's fields, and wires four views to the holder's
 * click handlers through debouncing listeners. unbind reverses this exactly once: it clears the
 * holder's fields and detaches the listeners.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class HistorySearchHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how a second unbind is detected.
   */
  private HistorySearchHolder target;

  /**
   * The four clickable views are kept here only so unbind can remove their listeners later.
   */
  private View rootView;

  private View deleteView;

  private View videoCallView;

  private View callView;

  @UiThread
  public HistorySearchHolder_ViewBinding(final HistorySearchHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the row; the quoted text names the field
    // and method for that error message.
    view = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot' and method 'onClickItem'");
    target.viewRoot = view;
    rootView = view;
    // Each listener captures the constructor's target parameter rather than this field, so clicks
    // keep reaching the holder until the listener itself is removed. DebouncingOnClickListener
    // drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.iconSearch = Utils.findRequiredViewAsType(source, R.id.icon_search, "field 'iconSearch'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundedImageView.class);
    target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tv_avatar, "field 'tvAvatar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_delete, "field 'ivDelete' and method 'onClickDeleteItem'");
    // castView also checks that the found view is an ImageView before assigning it.
    target.ivDelete = Utils.castView(view, R.id.icon_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_action_video, "field 'ivVideoCall' and method 'onClickVideoCallItem'");
    target.ivVideoCall = Utils.castView(view, R.id.button_action_video, "field 'ivVideoCall'", ImageView.class);
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVideoCallItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_action_call, "field 'ivCall' and method 'onClickCallItem'");
    target.ivCall = Utils.castView(view, R.id.button_action_call, "field 'ivCall'", ImageView.class);
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCallItem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistorySearchHolder target = this.target;
    // Calling unbind a second time throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewRoot = null;
    target.tvTitle = null;
    target.tvDes = null;
    target.iconSearch = null;
    target.ivAvatar = null;
    target.tvAvatar = null;
    target.ivDelete = null;
    target.ivVideoCall = null;
    target.ivCall = null;

    // Removing the listeners is what actually stops clicks, since the anonymous listeners hold
    // their own reference to the holder.
    rootView.setOnClickListener(null);
    rootView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
    callView.setOnClickListener(null);
    callView = null;
  }
}
