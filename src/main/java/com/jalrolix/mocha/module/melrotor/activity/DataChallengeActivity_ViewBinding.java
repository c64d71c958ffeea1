/*
 * Connects DataChallengeActivity's view fields to the views under a given layout root, and clears
 * them again. The constructor looks up each id under source and assigns the view to the matching
 * field. unbind sets every field back to null and drops the target, so this binding can be used
 * only once.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;

public class DataChallengeActivity_ViewBinding implements Unbinder {
  private DataChallengeActivity target;

  @UiThread
  public DataChallengeActivity_ViewBinding(DataChallengeActivity target, View source) {
    // The target is kept so that unbind can later clear the same activity's fields.
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view has another type.
    // The quoted field name is used in that error message.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCommission = Utils.findRequiredViewAsType(source, R.id.tv_commission, "field 'tvCommission'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // btnHelp is declared as a plain View, so only its presence is checked and no type check is
    // made.
    target.btnHelp = Utils.findRequiredView(source, R.id.button_help, "field 'btnHelp'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnBack = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local and nulls the field before clearing. A second unbind call then
    // finds null and throws IllegalStateException.
    DataChallengeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's guarded paths (for example the null checks on tvName and
    // tvCommission) treat the views as absent.
    target.appBarLayout = null;
    target.collapsingToolbar = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvCommission = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.btnHelp = null;
    target.tvTitle = null;
    target.btnBack = null;
  }
}
