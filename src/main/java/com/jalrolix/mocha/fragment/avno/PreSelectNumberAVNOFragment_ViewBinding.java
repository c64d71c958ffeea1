/*
 * Connects PreSelectNumberAVNOFragment's annotated fields to the views in its inflated layout and
 * routes taps on tvView to onViewClicked. The constructor runs when the fragment calls
 * ButterKnife.bind. unbind, called from the fragment's onDestroyView, reverses the binding by
 * nulling each field and detaching the click listener.
 */
package com.jalrolix.mocha.fragment.avno;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class PreSelectNumberAVNOFragment_ViewBinding  implements Unbinder {
  private PreSelectNumberAVNOFragment target;

  /**
   * Keeps tvView so that unbind can detach the listener after the fragment's field has been
   * nulled.
   */
  private View clickTarget;

  @UiThread
  public PreSelectNumberAVNOFragment_ViewBinding(PreSelectNumberAVNOFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the view to exist with the given type; otherwise binding fails with an
    // exception that names the field from the description string.
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'tvTitle1'", TextView.class);
    target.tvDesc1 = Utils.findRequiredViewAsType(source, R.id.tvDesc1, "field 'tvDesc1'", TextView.class);
    target.rl1 = Utils.findRequiredViewAsType(source, R.id.rl1, "field 'rl1'", LinearLayout.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
    target.tvDesc2 = Utils.findRequiredViewAsType(source, R.id.tvDesc2, "field 'tvDesc2'", TextView.class);
    target.rl2 = Utils.findRequiredViewAsType(source, R.id.rl2, "field 'rl2'", LinearLayout.class);
    target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tvTitle3, "field 'tvTitle3'", TextView.class);
    target.tvDesc3 = Utils.findRequiredViewAsType(source, R.id.tvDesc3, "field 'tvDesc3'", TextView.class);
    target.rl3 = Utils.findRequiredViewAsType(source, R.id.rl3, "field 'rl3'", LinearLayout.class);
    // tvView is found once as a plain View and then cast, so the same instance serves as both the
    // field and the click source.
    view = Utils.findRequiredView(source, R.id.tvView, "field 'tvView' and method 'onViewClicked'");
    target.tvView = Utils.castView(view, R.id.tvView, "field 'tvView'", RoundTextView.class);
    clickTarget = view;
    // DebouncingOnClickListener drops quick repeat taps, so a fast double tap does not open two
    // dialogs or start two activities.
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
    PreSelectNumberAVNOFragment target = this.target;
    // A second unbind throws; the binding drops its own reference to the fragment before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle1 = null;
    target.tvDesc1 = null;
    target.rl1 = null;
    target.tvTitle2 = null;
    target.tvDesc2 = null;
    target.rl2 = null;
    target.tvTitle3 = null;
    target.tvDesc3 = null;
    target.rl3 = null;
    target.tvView = null;

    // Removing the listener stops the view from calling back into a fragment whose views are gone.
    clickTarget.setOnClickListener(null);
    clickTarget = null;
  }
}
