/*
 * Fills FeatureDetailHolder's three view fields and clears them on unbind.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class FeatureDetailHolder_ViewBinding implements Unbinder {
    private FeatureDetailHolder target;

    @UiThread
    public FeatureDetailHolder_ViewBinding(FeatureDetailHolder target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing any of these ids throws at bind time
        // instead of leaving a null field.
        target.ivCover01 = Utils.findRequiredViewAsType(source, R.id.iv_cover_01, "field 'ivCover01'", ImageView.class);
        target.tvTitle01 = Utils.findRequiredViewAsType(source, R.id.tv_title_01, "field 'tvTitle01'", TextView.class);
        target.viewFeature01 = Utils.findRequiredView(source, R.id.layout_line_01, "field 'viewFeature01'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FeatureDetailHolder target = this.target;
        // Unbinding twice throws. target is nulled first so that the second call can be detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the holder's references to its views.
        target.ivCover01 = null;
        target.tvTitle01 = null;
        target.viewFeature01 = null;
    }
}
