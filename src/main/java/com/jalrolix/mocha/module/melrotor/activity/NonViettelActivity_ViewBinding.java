/*
 * Connects NonViettelActivity's view fields to the views under a given layout root, and clears
 * them again. The constructor looks up each id under source and stores the view in its field.
 * unbind nulls every field and drops the target, so a repeated unbind throws.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class NonViettelActivity_ViewBinding implements Unbinder {
  private NonViettelActivity target;

  @UiThread
  public NonViettelActivity_ViewBinding(NonViettelActivity target, View source) {
    // The target is kept so that unbind can later clear the same activity's fields.
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Plain View lookups such as btnBack only check that the id exists. Typed lookups also throw
    // when the view's class does not match.
    target.btnBack = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnHelp = Utils.findRequiredView(source, R.id.button_help, "field 'btnHelp'");
    target.tvAvatarDefault = Utils.findRequiredViewAsType(source, R.id.tv_avatar_default, "field 'tvAvatarDefault'", TextView.class);
    target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", TextView.class);
    target.ivProfileAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivProfileAvatar'", CircleImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    // tvName must be an EllipsisTextView in the layout, or this lookup throws.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", EllipsisTextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.btnLearnMore = Utils.findRequiredView(source, R.id.button_learn_more, "field 'btnLearnMore'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled first, so a second call sees null and throws
    // IllegalStateException.
    NonViettelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these makes the activity's null checks treat the views as gone.
    target.tvTitle = null;
    target.btnBack = null;
    target.btnHelp = null;
    target.tvAvatarDefault = null;
    target.tvContactAvatar = null;
    target.ivProfileAvatar = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvDesc = null;
    target.btnLearnMore = null;
  }
}
