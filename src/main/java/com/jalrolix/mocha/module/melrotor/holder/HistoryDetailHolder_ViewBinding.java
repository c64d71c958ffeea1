/*
 * Connects the eight optional TextViews of HistoryDetailHolder to the views found in a row layout,
 * and disconnects them again in unbind. Each lookup is optional, so an id missing from the layout
 * leaves that field null, which is what the holder's null checks expect. unbind drops the holder
 * reference and then nulls every field.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class HistoryDetailHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value marks the bindings as already
     * released.
     */
    private HistoryDetailHolder holder;

    @UiThread
    public HistoryDetailHolder_ViewBinding(HistoryDetailHolder holder, View source) {
        this.holder = holder;

        holder.tvPhoneNumber = Utils.findOptionalViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
        holder.tvTimeInvited = Utils.findOptionalViewAsType(source, R.id.tv_time_invited, "field 'tvTimeInvited'", TextView.class);
        holder.tvDataPackage = Utils.findOptionalViewAsType(source, R.id.tv_data_package, "field 'tvDataPackage'", TextView.class);
        holder.tvPrice = Utils.findOptionalViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        holder.tvTitleBonus = Utils.findOptionalViewAsType(source, R.id.tv_title_bonus, "field 'tvTitleBonus'", TextView.class);
        holder.tvState = Utils.findOptionalViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
        holder.tvCommission = Utils.findOptionalViewAsType(source, R.id.tv_commission, "field 'tvCommission'", TextView.class);
        holder.tvTitleState = Utils.findOptionalViewAsType(source, R.id.tv_title_state, "field 'tvTitleState'", TextView.class);
    }

    /**
     * Subclasses that override unbind must call this version so that the holder's fields are still
     * cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        HistoryDetailHolder target = this.holder;
        // A second unbind call fails with IllegalStateException instead of nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.tvPhoneNumber = null;
        target.tvTimeInvited = null;
        target.tvDataPackage = null;
        target.tvPrice = null;
        target.tvTitleBonus = null;
        target.tvState = null;
        target.tvCommission = null;
        target.tvTitleState = null;
    }
}
