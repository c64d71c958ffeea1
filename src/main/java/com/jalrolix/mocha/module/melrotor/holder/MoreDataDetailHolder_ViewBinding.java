/*
 * Attaches MoreDataDetailHolder's root, title, description and button views from a row layout and
 * detaches them in unbind. Every lookup is required, so a layout without one of these ids fails
 * while binding instead of leaving a null field.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class MoreDataDetailHolder_ViewBinding implements Unbinder {
    private MoreDataDetailHolder holder;

    @UiThread
    public MoreDataDetailHolder_ViewBinding(MoreDataDetailHolder holder, View source) {
        this.holder = holder;

        holder.viewRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot'");
        holder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        holder.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        holder.btnSubmit = Utils.findRequiredViewAsType(source, R.id.button_submit, "field 'btnSubmit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MoreDataDetailHolder target = this.holder;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the holder reference first makes a repeated unbind throw rather than run twice.
        this.holder = null;

        target.viewRoot = null;
        target.tvTitle = null;
        target.tvDesc = null;
        target.btnSubmit = null;
    }
}
