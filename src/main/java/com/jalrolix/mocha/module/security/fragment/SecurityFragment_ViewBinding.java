/*
 * Connects SecurityFragment to its layout. The constructor looks up each view by id in source,
 * casts it to the field's type and writes it into the fragment. It also wires the back button, the
 * scan button and three tabs to onViewClicked. unbind reverses this by nulling those fields and
 * removing the five click listeners, and it can run only once.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;
import com.jalrolix.mocha35.R;

/**
 * Created with the fragment and its root view; this instance is what the fragment keeps as its
 * Unbinder.
 */
public class SecurityFragment_ViewBinding implements Unbinder {
  private SecurityFragment target;

  /**
   * Views that have click listeners, kept only so unbind can detach them.
   */
  private View ivBackView;
  private View btnScanView;
  private View tabSecurityCenterView;
  private View tabSpamView;
  private View tabFirewallView;

  @UiThread
  public SecurityFragment_ViewBinding(final SecurityFragment target, View source) {
    this.target = target;

    target.headerController = Utils.findRequiredViewAsType(source, R.id.headerController, "field 'headerController'", LinearLayout.class);
    target.headerTop = Utils.findRequiredViewAsType(source, R.id.headerTop, "field 'headerTop'", HeaderFrameLayout.class);
    target.bgHeader = Utils.findRequiredView(source, R.id.bgHeader, "field 'bgHeader'");
    View view;
    // A required lookup throws an exception naming the field and method if the id is missing from
    // the layout, rather than leaving the field null.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    // castView checks the found view against ImageView before assigning it.
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked, so a
    // quick double tap doesn't reach it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.statusBarHeight = Utils.findRequiredView(source, R.id.statusBarHeight, "field 'statusBarHeight'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle2'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_scan, "field 'btnScan' and method 'onViewClicked'");
    target.btnScan = Utils.castView(view, R.id.button_scan, "field 'btnScan'", TextView.class);
    btnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'ivIcon'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.loadingVulnerability = Utils.findRequiredView(source, R.id.loading_vulnerability, "field 'loadingVulnerability'");
    // The tabs have no fields; they are looked up only to receive clicks.
    view = Utils.findRequiredView(source, R.id.tab_security_center, "method 'onViewClicked'");
    tabSecurityCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_spam, "method 'onViewClicked'");
    tabSpamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_firewall, "method 'onViewClicked'");
    tabFirewallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared first, so a second unbind throws IllegalStateException
    // instead of clearing twice.
    SecurityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what lets the fragment's callbacks detect a destroyed view.
    target.headerController = null;
    target.headerTop = null;
    target.bgHeader = null;
    target.ivBack = null;
    target.statusBarHeight = null;
    target.tvTitle = null;
    target.tvTitle2 = null;
    target.tvDesc = null;
    target.btnScan = null;
    target.recyclerView = null;
    target.ivIcon = null;
    target.loadingView = null;
    target.loadingVulnerability = null;

    // Removing the listeners drops each view's reference back to the fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    tabSecurityCenterView.setOnClickListener(null);
    tabSecurityCenterView = null;
    tabSpamView.setOnClickListener(null);
    tabSpamView = null;
    tabFirewallView.setOnClickListener(null);
    tabFirewallView = null;
  }
}
