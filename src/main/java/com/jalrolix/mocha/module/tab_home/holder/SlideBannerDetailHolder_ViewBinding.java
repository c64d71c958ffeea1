/*
 * Sets SlideBannerDetailHolder's four view fields and clears them on unbind.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SlideBannerDetailHolder_ViewBinding implements Unbinder {
  private SlideBannerDetailHolder target;

  @UiThread
  public SlideBannerDetailHolder_ViewBinding(SlideBannerDetailHolder target, View source) {
    this.target = target;

    // Only layout_root is required. Cover and title are optional lookups that stay null when
    // absent.
    target.viewRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot'");
    target.ivCover = Utils.findOptionalViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Plain findViewById returns null when iv_live_stream is missing, the same outcome as an
    // optional lookup but without a type check.
    target.ivLiveStream = source.findViewById(R.id.iv_live_stream);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlideBannerDetailHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the holder's references to its views.
    target.viewRoot = null;
    target.ivCover = null;
    target.tvTitle = null;
    target.ivLiveStream = null;
  }
}
