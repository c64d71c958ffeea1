/*
 * Connects PollCreateFragmentV2's annotated fields and click handlers to the views of its inflated
 * layout. Each lookup requires the view to exist, and castView or findRequiredViewAsType also
 * require the right class, otherwise ButterKnife throws with the quoted description. The close
 * icon and the add text each fill a field and get a debounced click listener; they are kept in
 * ivCloseView and tvAddView so unbind can detach them. unbind nulls every field it set on the
 * fragment and works only once.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class PollCreateFragmentV2_ViewBinding implements Unbinder {
  private PollCreateFragmentV2 target;

  /**
   * Untyped copies of the two click sources, kept only so unbind can remove their listeners.
   */
  private View ivCloseView;

  private View tvAddView;

  @UiThread
  public PollCreateFragmentV2_ViewBinding(final PollCreateFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.recOptions = Utils.findRequiredViewAsType(source, R.id.rec_options, "field 'recOptions'", RecyclerView.class);
    // One lookup serves both the field and the handler; the description names both, for the error
    // raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onIvCloseClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvCloseClicked();
      }
    });
    target.etAdd = Utils.findRequiredViewAsType(source, R.id.et_add, "field 'etAdd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onTvAddClicked'");
    target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvAddClicked();
      }
    });
    target.llAddVote = Utils.findRequiredViewAsType(source, R.id.ll_add_vote, "field 'llAddVote'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollCreateFragmentV2 target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.etName = null;
    target.recOptions = null;
    target.ivClose = null;
    target.etAdd = null;
    target.tvAdd = null;
    target.llAddVote = null;

    // Listeners are removed through these saved views because the fragment's own fields were
    // nulled just above.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvAddView.setOnClickListener(null);
    tvAddView = null;
  }
}
