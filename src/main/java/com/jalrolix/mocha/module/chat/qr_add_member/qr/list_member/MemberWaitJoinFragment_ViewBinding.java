/*
 * Wires MemberWaitJoinFragment's refresh layout, recycler and empty-state text to views found by
 * id in its layout, and clears them on unbind. A second unbind then throws.
 */
package com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class MemberWaitJoinFragment_ViewBinding implements Unbinder {
    private MemberWaitJoinFragment target;

    @UiThread
    public MemberWaitJoinFragment_ViewBinding(MemberWaitJoinFragment target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the id is absent or the view has a
        // different type, so the fragment layout must contain all three views.
        target.refresh = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvEmptyTitle = Utils.findRequiredViewAsType(source, com.jalrolix.mocha35.R.id.tvEmptyTitle, "field 'tvEmptyTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberWaitJoinFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refresh = null;
        target.recyclerView = null;
        target.tvEmptyTitle = null;
    }
}
