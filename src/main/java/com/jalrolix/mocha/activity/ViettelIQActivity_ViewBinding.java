/*
 * Connects ViettelIQActivity to its layout: the constructor looks up each required view by id in
 * the given source view and assigns it to the activity's package-visible fields, with the field
 * name used in error messages. unbind clears the activity reference first, then nulls every bound
 * field, so any later use of those fields sees null. A second unbind finds the reference already
 * cleared and throws IllegalStateException.
 */
package com.jalrolix.mocha.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.risenumber.CountAnimationTextView;
import com.jalrolix.mocha35.R;

public class ViettelIQActivity_ViewBinding implements Unbinder {
  private ViettelIQActivity activity;

  @UiThread
  public ViettelIQActivity_ViewBinding(ViettelIQActivity activity, View source) {
    this.activity = activity;
    // A required lookup fails when the id is missing from the layout or the view is not of the
    // expected class, rather than leaving the field null.
    activity.tvNumberPlayers = Utils.findRequiredViewAsType(source, R.id.tv_number_players, "field 'tvNumberPlayers'", CountAnimationTextView.class);
    activity.llNumberPlayers = Utils.findRequiredViewAsType(source, R.id.ll_number_players, "field 'llNumberPlayers'", LinearLayout.class);
    activity.tvNumberViewers = Utils.findRequiredViewAsType(source, R.id.tv_number_viewers, "field 'tvNumberViewers'", CountAnimationTextView.class);
    activity.llNumberViewers = Utils.findRequiredViewAsType(source, R.id.ll_number_viewers, "field 'llNumberViewers'", LinearLayout.class);
    activity.parentView = Utils.findRequiredViewAsType(source, R.id.parentView, "field 'parentView'", RelativeLayout.class);
    activity.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    activity.tvNumberHeart = Utils.findRequiredViewAsType(source, R.id.tv_number_heart, "field 'tvNumberHeart'", TextView.class);
    activity.llNumberHeart = Utils.findRequiredViewAsType(source, R.id.ll_number_heart, "field 'llNumberHeart'", LinearLayout.class);
    activity.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", RelativeLayout.class);
    activity.tvNumberPlayerEndGame = Utils.findRequiredViewAsType(source, R.id.tvNumberPlayer, "field 'tvNumberPlayerEndGame'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViettelIQActivity target = activity;
    // The held reference doubles as the bound flag; being null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tvNumberPlayers = null;
    target.llNumberPlayers = null;
    target.tvNumberViewers = null;
    target.llNumberViewers = null;
    target.parentView = null;
    target.ivBackground = null;
    target.tvNumberHeart = null;
    target.llNumberHeart = null;
    target.llInfo = null;
    target.tvNumberPlayerEndGame = null;
  }
}
