/*
 * Binds AccountSettingFragment's three row fields and gives four rows a click listener that
 * forwards to onViewClicked. It keeps its own reference to each clicked view so that unbind can
 * remove the listeners even from the lock-app row, which has no field in the fragment. Butter
 * Knife's DebouncingOnClickListener ignores further clicks until a posted reset has run on the
 * main thread, which guards against double taps.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class AccountSettingFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private AccountSettingFragment target;

  private View viewSettingBackup;

  private View viewSettingDeactiveAccount;

  private View viewSettingHideThreadChat;

  private View viewSettingLockApp;

  @UiThread
  public AccountSettingFragment_ViewBinding(final AccountSettingFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each view is looked up once and then used for both the field cast and the listener. The
    // error text names both uses in case the id is missing.
    view = Utils.findRequiredView(source, R.id.setting_backup, "field 'settingBackup' and method 'onViewClicked'");
    target.settingBackup = Utils.castView(view, R.id.setting_backup, "field 'settingBackup'", LinearLayoutCompat.class);
    viewSettingBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener captures target, which is why the constructor parameter is
        // declared final.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_deactive_account, "field 'settingDeactiveAccount' and method 'onViewClicked'");
    target.settingDeactiveAccount = Utils.castView(view, R.id.setting_deactive_account, "field 'settingDeactiveAccount'", LinearLayoutCompat.class);
    viewSettingDeactiveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_hide_thread_chat, "field 'settingHideThreadChat' and method 'onViewClicked'");
    target.settingHideThreadChat = Utils.castView(view, R.id.setting_hide_thread_chat, "field 'settingHideThreadChat'", LinearLayoutCompat.class);
    viewSettingHideThreadChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a click listener is attached here, so this view is reachable only through
    // viewSettingLockApp.
    view = Utils.findRequiredView(source, R.id.settingLockApp, "method 'onViewClicked'");
    viewSettingLockApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AccountSettingFragment target = this.target;
    // A second unbind throws because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingBackup = null;
    target.settingDeactiveAccount = null;
    target.settingHideThreadChat = null;

    // The listeners are removed because each one holds the fragment through its captured target.
    // Clearing only the fields would leave the views pointing at the fragment.
    viewSettingBackup.setOnClickListener(null);
    viewSettingBackup = null;
    viewSettingDeactiveAccount.setOnClickListener(null);
    viewSettingDeactiveAccount = null;
    viewSettingHideThreadChat.setOnClickListener(null);
    viewSettingHideThreadChat = null;
    viewSettingLockApp.setOnClickListener(null);
    viewSettingLockApp = null;

    // The base class's bindings are cleared last.
    super.unbind();
  }
}
