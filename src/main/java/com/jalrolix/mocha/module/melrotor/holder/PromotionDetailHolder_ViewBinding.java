/*
 * Attaches the six views PromotionDetailHolder uses, including its CircleImageView cover and
 * short-name label, from a row layout, and detaches them in unbind. Each lookup is required and
 * typed, so a missing id or a view of another class fails during binding. It does not surface
 * later as a null or cast error in bindItem.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class PromotionDetailHolder_ViewBinding implements Unbinder {
    private PromotionDetailHolder holder;

    @UiThread
    public PromotionDetailHolder_ViewBinding(PromotionDetailHolder holder, View source) {
        this.holder = holder;

        holder.viewRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot'");
        holder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        holder.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        holder.btnSubmit = Utils.findRequiredViewAsType(source, R.id.button_submit, "field 'btnSubmit'", TextView.class);
        holder.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", CircleImageView.class);
        holder.tvShortName = Utils.findRequiredViewAsType(source, R.id.tv_short_name, "field 'tvShortName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Taking a local copy before nulling holder lets the remaining lines clear the fields,
        // while any later unbind call sees null and throws.
        PromotionDetailHolder target = this.holder;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.viewRoot = null;
        target.tvTitle = null;
        target.tvDesc = null;
        target.btnSubmit = null;
        target.ivCover = null;
        target.tvShortName = null;
    }
}
