/*
 * Attaches the progress bar of BackupFragment after the base binding has set the toolbar fields,
 * and clears it again on unbind.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;
import com.jalrolix.mocha35.R;

public class BackupFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private BackupFragment target;

  @UiThread
  public BackupFragment_ViewBinding(BackupFragment target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup: the layout must contain the progress bar, or binding fails.
    target.backupProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'backupProgressBar'", MochaProgressBarV5.class);
  }

  @Override
  public void unbind() {
    BackupFragment target = this.target;
    // A second unbind throws. This binding clears its own field before the base class clears its
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backupProgressBar = null;

    super.unbind();
  }
}
