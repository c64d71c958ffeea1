/*
 * Binds the package detail layout's description text, number list and add-number button into the
 * fragment's fields, and sends button clicks through a debounced listener to onViewClicked. unbind
 * nulls those three fields, removes the listener and throws if it is called a second time.
 */
package com.jalrolix.mocha.fragment.avno;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class PackageAVNODetailFragment_ViewBinding implements Unbinder {
  private PackageAVNODetailFragment target;

  private View tvAddNumberClick;

  @UiThread
  public PackageAVNODetailFragment_ViewBinding(final PackageAVNODetailFragment fragment,
      View source) {
    target = fragment;

    View view;
    fragment.tvDescPackage = Utils.findRequiredViewAsType(source, R.id.tvDescPackage, "field 'tvDescPackage'", TextView.class);
    fragment.rvNumber = Utils.findRequiredViewAsType(source, R.id.rvNumber, "field 'rvNumber'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNumber, "field 'tvAddNumber' and method 'onViewClicked'");
    fragment.tvAddNumber = Utils.castView(view, R.id.tvAddNumber, "field 'tvAddNumber'", RoundTextView.class);
    tvAddNumberClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PackageAVNODetailFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvDescPackage = null;
    target.rvNumber = null;
    target.tvAddNumber = null;

    // The listener is removed through the saved view because the fragment's tvAddNumber field is
    // already null at this point.
    tvAddNumberClick.setOnClickListener(null);
    tvAddNumberClick = null;
  }
}
