/*
 * Points the holder's view fields at views found under the source view, and clears them again on
 * unbind. Every lookup tolerates a missing id and leaves the field null, which is why the holder
 * checks each view for null before using it.
 */
package com.jalrolix.mocha.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class BoxDataPackagesHolder_ViewBinding implements Unbinder {
  private BoxDataPackagesHolder target;

  @UiThread
  public BoxDataPackagesHolder_ViewBinding(BoxDataPackagesHolder target, View source) {
    this.target = target;

    // findViewById also returns null when the layout lacks this id.
    target.line = source.findViewById(R.id.line);
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvLabelEnd = Utils.findOptionalViewAsType(source, R.id.tv_label_end, "field 'tvLabelEnd'", TextView.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxDataPackagesHolder target = this.target;
    // unbind works once only; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line = null;
    target.tvTitle = null;
    target.tvLabelEnd = null;
    target.recyclerView = null;
  }
}
