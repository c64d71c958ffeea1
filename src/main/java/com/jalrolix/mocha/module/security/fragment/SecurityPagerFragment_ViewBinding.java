/*
 * Fills a SecurityPagerFragment's tab strip and pager from its inflated layout, and nulls them
 * again on unbind(). The constructor needs the fragment's view to exist, and unbind() may run only
 * once per binding.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;

public class SecurityPagerFragment_ViewBinding implements Unbinder {
  private SecurityPagerFragment target;

  @UiThread
  public SecurityPagerFragment_ViewBinding(SecurityPagerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or of
    // another type, so the fields are never left silently null.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
