/*
 * Assigns the countdown fragment's two view fields from its inflated layout and clears them on
 * unbind. The constructor writes the typed views straight into the fragment's package-visible
 * fields.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class CountFirstQuestionViettelIQFragment_ViewBinding implements Unbinder {
  private CountFirstQuestionViettelIQFragment target;

  @UiThread
  public CountFirstQuestionViettelIQFragment_ViewBinding(
      CountFirstQuestionViettelIQFragment target, View source) {
    this.target = target;

    // Throws at bind time, naming the field, if the id is absent or the view has another type.
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    target.rootCountDown = Utils.findRequiredViewAsType(source, R.id.root_count_down, "field 'rootCountDown'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountFirstQuestionViettelIQFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountDown = null;
    target.rootCountDown = null;
  }
}
