/*
 * Connects SelectCountryActivity to its layout. The constructor finds ivBack, edit_search,
 * button_clear and rvCountry by id and stores them in the activity's fields. Only ivBack gets a
 * click listener, which calls the no-argument onViewClicked. unbind works once, because target is
 * cleared first and a second call throws; it then nulls the four fields and removes the back
 * button's listener.
 */
package com.jalrolix.mocha.v5.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class SelectCountryActivity_ViewBinding implements Unbinder {
  private SelectCountryActivity target;

  private View backView;

  @UiThread
  public SelectCountryActivity_ViewBinding(final SelectCountryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    target.buttonClear = Utils.findRequiredViewAsType(source, R.id.button_clear, "field 'buttonClear'", ImageView.class);
    target.rvCountry = Utils.findRequiredViewAsType(source, R.id.rvCountry, "field 'rvCountry'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCountryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.editSearch = null;
    target.buttonClear = null;
    target.rvCountry = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
