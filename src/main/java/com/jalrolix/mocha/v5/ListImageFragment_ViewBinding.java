/*
 * ButterKnife binding that fills the fragment's recyclerView, tvTitle and icBack fields from the
 * inflated layout and clears them again on unbind. Each lookup is required and fails when the id
 * is absent or has another type, naming the quoted field in the error.
 */
package com.jalrolix.mocha.v5;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ListImageFragment_ViewBinding implements Unbinder {
    private ListImageFragment target;

    @UiThread
    public ListImageFragment_ViewBinding(ListImageFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewListImage, "field 'recyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txtTitleToolbar, "field 'tvTitle'", AppCompatTextView.class);
        target.icBack = Utils.findRequiredViewAsType(source, R.id.icBackToolbar, "field 'icBack'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ListImageFragment target = this.target;
        // A second unbind throws, so the fragment must call it exactly once for each bind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvTitle = null;
        target.icBack = null;
    }
}
