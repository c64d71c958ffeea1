/*
 * Links NonContactDetailHolder's optional title and button views to a row layout and clears them
 * in unbind. Either field may end up null when the layout lacks its id, which matches the holder's
 * null checks.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class NonContactDetailHolder_ViewBinding implements Unbinder {
    private NonContactDetailHolder holder;

    @UiThread
    public NonContactDetailHolder_ViewBinding(NonContactDetailHolder holder, View source) {
        this.holder = holder;

        holder.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // The button is looked up as a plain View with findViewById, which returns null when the
        // id is absent.
        holder.btnSubmit = source.findViewById(R.id.button_submit);
    }

    @Override
    @CallSuper
    public void unbind() {
        NonContactDetailHolder target = this.holder;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.tvTitle = null;
        target.btnSubmit = null;
    }
}
