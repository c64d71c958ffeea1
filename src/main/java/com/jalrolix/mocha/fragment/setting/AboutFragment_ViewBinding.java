/*
 * Connects AboutFragment's annotated fields to views in the fragment's layout. The constructor
 * looks up each id in the source view, casts it to the field's type and fails if the view is
 * missing. unbind clears the same fields and refuses to run twice.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class AboutFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private AboutFragment target;

  @UiThread
  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    // The base class binds its own fields before this class binds AboutFragment's.
    super(target, source);

    this.target = target;

    target.mViewHelp = Utils.findRequiredViewAsType(source, R.id.setting_help_view, "field 'mViewHelp'", LinearLayoutCompat.class);
    target.mViewPrivacy = Utils.findRequiredViewAsType(source, R.id.setting_privacy_view, "field 'mViewPrivacy'", LinearLayoutCompat.class);
    target.viewAppVersion = Utils.findRequiredViewAsType(source, R.id.viewGroupAppInfor, "field 'viewAppVersion'", ConstraintLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersionApp, "field 'tvVersion'", AppCompatTextView.class);
    target.tvVersionDes = Utils.findRequiredViewAsType(source, R.id.tvVersionDes, "field 'tvVersionDes'", AppCompatTextView.class);
    target.btnUpdate = Utils.findRequiredViewAsType(source, R.id.btnUpdate, "field 'btnUpdate'", RoundTextView.class);
    // No cast is needed here because the field is declared as a plain View.
    target.ivCircleRed = Utils.findRequiredView(source, R.id.ivCircleRed, "field 'ivCircleRed'");
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewHelp = null;
    target.mViewPrivacy = null;
    target.viewAppVersion = null;
    target.tvVersion = null;
    target.tvVersionDes = null;
    target.btnUpdate = null;
    target.ivCircleRed = null;

    // The base class's fields are cleared after this class's own fields.
    super.unbind();
  }
}
