/*
 * Binds fourteen text views of SettingNotificationFragment from the inflated layout into its
 * fields after the base class binding has run, and clears them again on unbind.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SettingNotificationFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  /**
   * Kept so unbind can reach the fields to clear; it becomes null once unbound, which marks the
   * binding as released.
   */
  private SettingNotificationFragment target;

  @UiThread
  public SettingNotificationFragment_ViewBinding(SettingNotificationFragment target, View source) {
    // Base fields are bound first so the base binding is complete before the subclass fields are
    // set.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
    // AppCompatTextView, and the quoted field text names the field in that error.
    target.tvNotificationOnOff = Utils.findRequiredViewAsType(source, R.id.txtStateNotification, "field 'tvNotificationOnOff'", AppCompatTextView.class);
    target.tvNotificationDes = Utils.findRequiredViewAsType(source, R.id.tvNotificationDescription, "field 'tvNotificationDes'", AppCompatTextView.class);
    target.tvTitleQuickReply = Utils.findRequiredViewAsType(source, R.id.tvTitleQuickReply, "field 'tvTitleQuickReply'", AppCompatTextView.class);
    target.tvQuickReplyDescription = Utils.findRequiredViewAsType(source, R.id.tvQuickReplyDes, "field 'tvQuickReplyDescription'", AppCompatTextView.class);
    target.tvQuickReplyUnlock = Utils.findRequiredViewAsType(source, R.id.txtQuickReplyUnlock, "field 'tvQuickReplyUnlock'", AppCompatTextView.class);
    target.tvQuickReplyUnlockDes = Utils.findRequiredViewAsType(source, R.id.txtQuickReplyUnlockDes, "field 'tvQuickReplyUnlockDes'", AppCompatTextView.class);
    target.tvAllowPreviewMessage = Utils.findRequiredViewAsType(source, R.id.txtAllowPreviewMessage, "field 'tvAllowPreviewMessage'", AppCompatTextView.class);
    target.tvAllowPreviewMessageDes = Utils.findRequiredViewAsType(source, R.id.txtAllowPreviewMessageDes, "field 'tvAllowPreviewMessageDes'", AppCompatTextView.class);
    target.tvNotifyNewUser = Utils.findRequiredViewAsType(source, R.id.txtNotifyNewUser, "field 'tvNotifyNewUser'", AppCompatTextView.class);
    target.tvNofityNewUserDes = Utils.findRequiredViewAsType(source, R.id.txtNotifyNewUserDes, "field 'tvNofityNewUserDes'", AppCompatTextView.class);
    target.tvSettingRingtone = Utils.findRequiredViewAsType(source, R.id.txtSettingRingtone, "field 'tvSettingRingtone'", AppCompatTextView.class);
    target.tvSettingRingtoneDes = Utils.findRequiredViewAsType(source, R.id.txtSettingRingtoneDes, "field 'tvSettingRingtoneDes'", AppCompatTextView.class);
    target.tvSettingVibrate = Utils.findRequiredViewAsType(source, R.id.txtSettingVibrate, "field 'tvSettingVibrate'", AppCompatTextView.class);
    target.tvSettingVibrateDes = Utils.findRequiredViewAsType(source, R.id.txtSettingVibrateDes, "field 'tvSettingVibrateDes'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    SettingNotificationFragment target = this.target;
    // A second unbind fails here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNotificationOnOff = null;
    target.tvNotificationDes = null;
    target.tvTitleQuickReply = null;
    target.tvQuickReplyDescription = null;
    target.tvQuickReplyUnlock = null;
    target.tvQuickReplyUnlockDes = null;
    target.tvAllowPreviewMessage = null;
    target.tvAllowPreviewMessageDes = null;
    target.tvNotifyNewUser = null;
    target.tvNofityNewUserDes = null;
    target.tvSettingRingtone = null;
    target.tvSettingRingtoneDes = null;
    target.tvSettingVibrate = null;
    target.tvSettingVibrateDes = null;

    // Subclass fields are cleared first, then the base binding clears its own.
    super.unbind();
  }
}
