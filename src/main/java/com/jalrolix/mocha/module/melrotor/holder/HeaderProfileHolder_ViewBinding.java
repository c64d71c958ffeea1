/*
 * Assigns all thirteen views of a HeaderProfileHolder from the source view and clears them on
 * unbind. Unlike the other holders' bindings, every lookup here is required. A layout missing any
 * of these ids makes construction throw an IllegalStateException naming the field from its
 * description string, so the header layout must contain all of them.
 */
package com.jalrolix.mocha.module.melrotor.holder;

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

public class HeaderProfileHolder_ViewBinding implements Unbinder {
  private HeaderProfileHolder target;

  @UiThread
  public HeaderProfileHolder_ViewBinding(HeaderProfileHolder target, View source) {
    this.target = target;

    // A view of the wrong type also makes findRequiredViewAsType throw, for example if tv_name is
    // not an EllipsisTextView.
    target.tvAvatarDefault = Utils.findRequiredViewAsType(source, R.id.tv_avatar_default, "field 'tvAvatarDefault'", TextView.class);
    target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", TextView.class);
    target.ivProfileAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivProfileAvatar'", CircleImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", EllipsisTextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // viewPackageInfo and btnLearnMore are plain Views, so findRequiredView skips the type cast
    // used for the rest.
    target.viewPackageInfo = Utils.findRequiredView(source, R.id.layout_package_info, "field 'viewPackageInfo'");
    target.tvPackageName = Utils.findRequiredViewAsType(source, R.id.tv_package_name, "field 'tvPackageName'", TextView.class);
    target.tvDataLeft = Utils.findRequiredViewAsType(source, R.id.tv_data_left, "field 'tvDataLeft'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
    target.btnLearnMore = Utils.findRequiredView(source, R.id.button_learn_more, "field 'btnLearnMore'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderProfileHolder target = this.target;
    // A second unbind throws, since the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the holder from referencing the header's view tree after unbind.
    target.tvAvatarDefault = null;
    target.tvContactAvatar = null;
    target.ivProfileAvatar = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.viewPackageInfo = null;
    target.tvPackageName = null;
    target.tvDataLeft = null;
    target.tvExpireDate = null;
    target.btnLearnMore = null;
  }
}
