/*
 * Fills ChangeLanguageDialog's tvTitle and listGroup from the given source view, and clears them
 * again on unbind.
 */
package com.jalrolix.mocha.fragment.setting.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ChangeLanguageDialog_ViewBinding implements Unbinder {
    private ChangeLanguageDialog target;

    @UiThread
    public ChangeLanguageDialog_ViewBinding(ChangeLanguageDialog target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a wrong view type throws, with the quoted field
        // name in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.listGroup = Utils.findRequiredViewAsType(source, R.id.list_group, "field 'listGroup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeLanguageDialog target = this.target;
        // A second unbind throws, because the first call cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.listGroup = null;
    }
}
