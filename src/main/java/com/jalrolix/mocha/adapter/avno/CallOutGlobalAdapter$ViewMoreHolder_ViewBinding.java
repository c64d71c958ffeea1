/*
 * Connects a CallOutGlobalAdapter.ViewMoreHolder to the title, image and content views of its row
 * by id, and clears those three fields again on unbind.
 */
package com.jalrolix.mocha.adapter.avno;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class CallOutGlobalAdapter$ViewMoreHolder_ViewBinding implements Unbinder {

    private CallOutGlobalAdapter.ViewMoreHolder target;

    @UiThread
    public CallOutGlobalAdapter$ViewMoreHolder_ViewBinding(CallOutGlobalAdapter.ViewMoreHolder target,
            View source) {
        this.target = target;

        // Each required lookup throws, naming the quoted field, if the id is missing from the row
        // or the view has another class.
        target.tvTitlePackage = Utils.findRequiredViewAsType(source, R.id.tvTitlePackage, "field 'tvTitlePackage'", TextView.class);
        target.ivPackage = Utils.findRequiredViewAsType(source, R.id.ivPackage, "field 'ivPackage'", ImageView.class);
        target.tvContentPackage = Utils.findRequiredViewAsType(source, R.id.tvContentPackage, "field 'tvContentPackage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallOutGlobalAdapter.ViewMoreHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored holder first makes a repeated unbind fail with the exception above
        // instead of silently doing nothing.
        this.target = null;

        target.tvTitlePackage = null;
        target.ivPackage = null;
        target.tvContentPackage = null;
    }
}
