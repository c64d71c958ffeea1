/*
 * Assigns the cover image, avatar text, title, description and submit views of a
 * ContactDetailHolder from the source view and clears them on unbind. The four typed lookups are
 * optional and leave their field null when the id is absent from the layout.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class ContactDetailHolder_ViewBinding implements Unbinder {
  private ContactDetailHolder target;

  @UiThread
  public ContactDetailHolder_ViewBinding(ContactDetailHolder target, View source) {
    this.target = target;

    target.ivCover = Utils.findOptionalViewAsType(source, R.id.iv_cover, "field 'ivCover'", CircleImageView.class);
    target.tvAvatar = Utils.findOptionalViewAsType(source, R.id.tv_avatar, "field 'tvAvatar'", TextView.class);
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findOptionalViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // The submit view is taken as a plain View with findViewById, so no type check applies and an
    // absent id just gives null.
    target.btnSubmit = source.findViewById(R.id.button_submit);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactDetailHolder target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.tvAvatar = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.btnSubmit = null;
  }
}
