/*
 * Binds PromotionHolder's single RecyclerView from a row layout and clears it in unbind. The
 * lookup is required, so a layout without recycler_view fails while binding. A second unbind
 * throws IllegalStateException because holder is already null.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class PromotionHolder_ViewBinding implements Unbinder {
    private PromotionHolder holder;

    @UiThread
    public PromotionHolder_ViewBinding(PromotionHolder holder, View source) {
        this.holder = holder;

        holder.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionHolder target = this.holder;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.recyclerView = null;
    }
}
