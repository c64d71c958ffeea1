/*
 * Binds the views of a search result row into a ThreadMessageDetailHolder and releases them again.
 * The constructor looks up each view under the row's source view, stores it in the holder's
 * fields, and sends clicks on the root to the holder's onClickItem. unbind later nulls those
 * fields and detaches the click listener. The constructor must run before unbind, and unbind may
 * run only once per binding.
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

public class ThreadMessageDetailHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind so that a second unbind can be detected; null means the bindings were
   * already cleared.
   */
  private ThreadMessageDetailHolder target;

  private View viewLayoutRoot;

  @UiThread
  public ThreadMessageDetailHolder_ViewBinding(final ThreadMessageDetailHolder target, View source) {
    this.target = target;

    View view;
    // The root view is required, so a layout without layout_root makes the lookup throw, and the
    // quoted text names the field and the method in the error.
    view = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot' and method 'onClickItem'");
    target.viewRoot = view;
    // Kept separately so unbind can still remove the click listener after the holder's field has
    // been nulled.
    viewLayoutRoot = view;
    // The debouncing listener collapses rapid repeat taps, so a double tap does not call
    // onClickItem twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem();
      }
    });
    // The remaining views are optional, so a row layout that lacks one leaves that field null and
    // the holder has to null-check it. The plain findViewById lines behave the same way but skip
    // the type check.
    target.ivCover = Utils.findOptionalViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findOptionalViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvLastTime = Utils.findOptionalViewAsType(source, R.id.tv_last_time, "field 'tvLastTime'", TextView.class);
    target.ivThreadAvatar = Utils.findOptionalViewAsType(source, R.id.thread_avatar, "field 'ivThreadAvatar'", RoundedImageView.class);
    target.viewAvatarGroup = source.findViewById(R.id.rlAvatarGroup);
    target.tvAvatar = Utils.findOptionalViewAsType(source, R.id.contact_avatar_text, "field 'tvAvatar'", TextView.class);
    target.btnActionVideo = source.findViewById(R.id.button_action_video);
    target.btnActionCall = source.findViewById(R.id.button_action_call);
    target.btnActionLabel = Utils.findOptionalViewAsType(source, R.id.button_action_label, "field 'btnActionLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreadMessageDetailHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewRoot = null;
    target.ivCover = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvLastTime = null;
    target.ivThreadAvatar = null;
    target.viewAvatarGroup = null;
    target.tvAvatar = null;
    target.btnActionVideo = null;
    target.btnActionCall = null;
    target.btnActionLabel = null;

    viewLayoutRoot.setOnClickListener(null);
    viewLayoutRoot = null;
  }
}
