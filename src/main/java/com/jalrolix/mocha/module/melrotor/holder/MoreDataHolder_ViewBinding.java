/*
 * Binds MoreDataHolder's title and RecyclerView from a row layout and releases them in unbind.
 * Both lookups are required, so a missing id fails at bind time. This matters because the holder's
 * constructor passes recyclerView straight into the list setup.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class MoreDataHolder_ViewBinding implements Unbinder {
    private MoreDataHolder holder;

    @UiThread
    public MoreDataHolder_ViewBinding(MoreDataHolder holder, View source) {
        this.holder = holder;

        holder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        holder.recyclerView = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MoreDataHolder target = this.holder;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.tvTitle = null;
        target.recyclerView = null;
    }
}
