/*
 * Binds the views of an inflated AVNOFragment layout into the fragment's fields, and routes five
 * clickable views to its single onViewClicked handler. The constructor looks up each id in source
 * and casts the view to the field's declared type. The five clickable views are also kept in
 * private fields so that unbind can detach their listeners. unbind reverses the binding and may
 * run only once per binding object; a second call throws.
 */
package com.jalrolix.mocha.fragment.avno;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class AVNOFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private AVNOFragment target;

  /**
   * viewTopUp, viewTransferMoney, viewHelpGift, viewHelpListPackage and viewTvView hold the
   * clickable views, so their listeners can still be removed after the fragment's own fields have
   * been nulled.
   */
  private View viewTopUp;

  private View viewTransferMoney;

  private View viewHelpGift;

  private View viewHelpListPackage;

  private View viewTvView;

  @UiThread
  public AVNOFragment_ViewBinding(final AVNOFragment target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, so one View instance is cast into the
    // field, stored for unbind and given the listener.
    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircleImageView.class);
    target.tvAvatarName = Utils.findRequiredViewAsType(source, R.id.tvAvatarName, "field 'tvAvatarName'", TextView.class);
    target.frameAvatar = Utils.findRequiredViewAsType(source, R.id.frameAvatar, "field 'frameAvatar'", FrameLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNumberAVNO = Utils.findRequiredViewAsType(source, R.id.tvNumberAVNO, "field 'tvNumberAVNO'", TextView.class);
    target.llInfoUser = Utils.findRequiredViewAsType(source, R.id.llInfoUser, "field 'llInfoUser'", LinearLayout.class);
    // Bound without a type cast, so the field receives whatever View carries that id.
    target.dividerCenter = Utils.findRequiredView(source, R.id.divider_center, "field 'dividerCenter'");
    target.tvTitleBalance = Utils.findRequiredViewAsType(source, R.id.tvTitleBalance, "field 'tvTitleBalance'", TextView.class);
    target.tvAccountBalance = Utils.findRequiredViewAsType(source, R.id.tvAccountBalance, "field 'tvAccountBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvTopUp, "field 'tvTopUp' and method 'onViewClicked'");
    target.tvTopUp = Utils.castView(view, R.id.tvTopUp, "field 'tvTopUp'", RoundTextView.class);
    viewTopUp = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // reset has been posted to the main thread. The flag is shared by all such listeners, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five listeners pass the clicked View, so onViewClicked has to tell them apart by its
        // id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTransferMoney, "field 'tvTransferMoney' and method 'onViewClicked'");
    target.tvTransferMoney = Utils.castView(view, R.id.tvTransferMoney, "field 'tvTransferMoney'", RoundTextView.class);
    viewTransferMoney = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llInfoBalance = Utils.findRequiredViewAsType(source, R.id.llInfoBalance, "field 'llInfoBalance'", RelativeLayout.class);
    target.rlBalanceTopUp = Utils.findRequiredViewAsType(source, R.id.rlBalanceTopUp, "field 'rlBalanceTopUp'", LinearLayout.class);
    target.tvTitleGift = Utils.findRequiredViewAsType(source, R.id.tvTitleGift, "field 'tvTitleGift'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivHelpGift, "field 'ivHelpGift' and method 'onViewClicked'");
    target.ivHelpGift = Utils.castView(view, R.id.ivHelpGift, "field 'ivHelpGift'", ImageView.class);
    viewHelpGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rvGift = Utils.findRequiredViewAsType(source, R.id.rvGift, "field 'rvGift'", RecyclerView.class);
    target.llGift = Utils.findRequiredViewAsType(source, R.id.llGift, "field 'llGift'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivHelpListPackage, "field 'ivHelpListPackage' and method 'onViewClicked'");
    target.ivHelpListPackage = Utils.castView(view, R.id.ivHelpListPackage, "field 'ivHelpListPackage'", ImageView.class);
    viewHelpListPackage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rvPackageHot = Utils.findRequiredViewAsType(source, R.id.rvPackageHot, "field 'rvPackageHot'", RecyclerView.class);
    target.rvPackage = Utils.findRequiredViewAsType(source, R.id.rvPackage, "field 'rvPackage'", RecyclerView.class);
    target.llPackage = Utils.findRequiredViewAsType(source, R.id.llPackage, "field 'llPackage'", LinearLayout.class);
    target.viewParent = Utils.findRequiredViewAsType(source, R.id.view_parent, "field 'viewParent'", NestedScrollView.class);
    target.tvTitleListPackage = Utils.findRequiredViewAsType(source, R.id.tvTitleListPackage, "field 'tvTitleListPackage'", TextView.class);
    target.tvTitleIntro = Utils.findRequiredViewAsType(source, R.id.tvTitleIntro, "field 'tvTitleIntro'", TextView.class);
    target.tvDescIntro = Utils.findRequiredViewAsType(source, R.id.tvDescIntro, "field 'tvDescIntro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvView, "field 'tvView' and method 'onViewClicked'");
    target.tvView = Utils.castView(view, R.id.tvView, "field 'tvView'", RoundTextView.class);
    viewTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llIntro = Utils.findRequiredViewAsType(source, R.id.llIntro, "field 'llIntro'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AVNOFragment target = this.target;
    // The first unbind cleared target, so a second call fails here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fragment fields, so the binding is marked done even if a later step
    // throws.
    this.target = null;

    // Nulling releases the fragment's references to the view tree. Fragment code that reads these
    // fields after unbind gets null.
    target.ivAvatar = null;
    target.tvAvatarName = null;
    target.frameAvatar = null;
    target.tvName = null;
    target.tvNumberAVNO = null;
    target.llInfoUser = null;
    target.dividerCenter = null;
    target.tvTitleBalance = null;
    target.tvAccountBalance = null;
    target.tvTopUp = null;
    target.tvTransferMoney = null;
    target.llInfoBalance = null;
    target.rlBalanceTopUp = null;
    target.tvTitleGift = null;
    target.ivHelpGift = null;
    target.rvGift = null;
    target.llGift = null;
    target.ivHelpListPackage = null;
    target.rvPackageHot = null;
    target.rvPackage = null;
    target.llPackage = null;
    target.viewParent = null;
    target.tvTitleListPackage = null;
    target.tvTitleIntro = null;
    target.tvDescIntro = null;
    target.tvView = null;
    target.llIntro = null;

    // Each anonymous listener captures target, so removing them keeps a view that outlives the
    // binding from holding the fragment.
    viewTopUp.setOnClickListener(null);
    viewTopUp = null;
    viewTransferMoney.setOnClickListener(null);
    viewTransferMoney = null;
    viewHelpGift.setOnClickListener(null);
    viewHelpGift = null;
    viewHelpListPackage.setOnClickListener(null);
    viewHelpListPackage = null;
    viewTvView.setOnClickListener(null);
    viewTvView = null;
  }
}
