/*
 * Binds the tab strip and pager of the poll bottom sheet to views in its inflated layout, and
 * nulls them on unbind so the fragment stops holding the old view tree.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;

public class PollDetailFragmentV2$PollDetailDialogFragment_ViewBinding implements Unbinder {
  private PollDetailFragmentV2.PollDetailDialogFragment target;

  @UiThread
  public PollDetailFragmentV2$PollDetailDialogFragment_ViewBinding(PollDetailFragmentV2.PollDetailDialogFragment target,
      View source) {
    this.target = target;

    // The lookup fails fast with the quoted field name when the id is missing or has the wrong
    // type.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollDetailFragmentV2.PollDetailDialogFragment target = this.target;
    // Calling unbind a second time throws because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
