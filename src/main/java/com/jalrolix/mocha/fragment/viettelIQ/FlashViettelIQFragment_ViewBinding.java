/*
 * Assigns the waiting screen's three views to the fragment and routes clicks on the how-to view to
 * onViewClicked through a debouncing listener. The clicked view is kept in a field, so unbind can
 * detach its listener as well as null the fragment's fields. The constructor must run on the UI
 * thread, and unbind may succeed only once.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class FlashViettelIQFragment_ViewBinding implements Unbinder {
  private FlashViettelIQFragment target;

  /**
   * Holds the same view as tvHowToPlayer, typed as View, so its listener can be removed after the
   * fragment field is nulled.
   */
  private View howToPlayerView;

  @UiThread
  public FlashViettelIQFragment_ViewBinding(final FlashViettelIQFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitleCountDown = Utils.findRequiredViewAsType(source, R.id.tv_title_count_down, "field 'tvTitleCountDown'", TextView.class);
    target.tvTimeCountDown = Utils.findRequiredViewAsType(source, R.id.tv_time_count_down, "field 'tvTimeCountDown'", TextView.class);
    // A single lookup serves both the field and the click listener; a missing id throws with a
    // message naming both.
    view = Utils.findRequiredView(source, R.id.tv_how_to_player, "field 'tvHowToPlayer' and method 'onViewClicked'");
    target.tvHowToPlayer = Utils.castView(view, R.id.tv_how_to_player, "field 'tvHowToPlayer'", RoundTextView.class);
    howToPlayerView = view;
    // The debouncing listener ignores a second tap on any debounced view until the main thread has
    // re-enabled clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlashViettelIQFragment target = this.target;
    // Clearing target first makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleCountDown = null;
    target.tvTimeCountDown = null;
    target.tvHowToPlayer = null;

    // Removing the listener drops the view's reference to the fragment through the anonymous
    // class.
    howToPlayerView.setOnClickListener(null);
    howToPlayerView = null;
  }
}
