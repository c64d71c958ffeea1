/*
 * Connects a CallOutGlobalAdapter.ViewHolder to the views of its row layout and later disconnects
 * it. The constructor looks up each view by id inside the row and stores it in the holder's
 * matching field. Unbind clears those fields and refuses to run a second time.
 */
package com.jalrolix.mocha.adapter.avno;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class CallOutGlobalAdapter$ViewHolder_ViewBinding implements Unbinder {

    private CallOutGlobalAdapter.ViewHolder target;

    @UiThread
    public CallOutGlobalAdapter$ViewHolder_ViewBinding(CallOutGlobalAdapter.ViewHolder target,
            View source) {
        // The holder is kept so unbind can clear the same fields later; a null value here marks
        // the binding as already released.
        this.target = target;

        // Each lookup throws, naming the quoted field, when the id is absent from the row or the
        // view is not of the given class, so a layout mismatch shows up as soon as the holder is
        // created.
        target.tvTitlePackage = Utils.findRequiredViewAsType(source, R.id.tvTitlePackage, "field 'tvTitlePackage'", TextView.class);
        target.ivPackage = Utils.findRequiredViewAsType(source, R.id.ivPackage, "field 'ivPackage'", ImageView.class);
        target.tvContentPackage = Utils.findRequiredViewAsType(source, R.id.tvContentPackage, "field 'tvContentPackage'", TextView.class);
        // The "First" button pair is bound to the tvAction and rlAction ids and the "Second" pair
        // to tvDeeplink and rlDeeplink.
        target.tvDeeplinkFirst = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvDeeplinkFirst'", RoundTextView.class);
        target.tvDeeplinkSecond = Utils.findRequiredViewAsType(source, R.id.tvDeeplink, "field 'tvDeeplinkSecond'", RoundTextView.class);
        target.tvIsActive = Utils.findRequiredViewAsType(source, R.id.tvIsActive, "field 'tvIsActive'", TextView.class);
        target.rlDeeplinkSecond = Utils.findRequiredViewAsType(source, R.id.rlDeeplink, "field 'rlDeeplinkSecond'", RelativeLayout.class);
        target.rlDeeplinkFirst = Utils.findRequiredViewAsType(source, R.id.rlAction, "field 'rlDeeplinkFirst'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallOutGlobalAdapter.ViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling the reference before clearing the fields makes any later call hit the exception
        // above.
        this.target = null;

        target.tvTitlePackage = null;
        target.ivPackage = null;
        target.tvContentPackage = null;
        target.tvDeeplinkFirst = null;
        target.tvDeeplinkSecond = null;
        target.tvIsActive = null;
        target.rlDeeplinkSecond = null;
        target.rlDeeplinkFirst = null;
    }
}
