package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

/**
 * Looks up layout_root, which fails if the view is missing, then always throws, so this binding
 * can never complete.
 */
public class QuickContactDetailHolder_ViewBinding implements Unbinder {
    @UiThread
    public QuickContactDetailHolder_ViewBinding(QuickContactDetailHolder holder, View source) {
        Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot' and method 'onClickItem'");
        throw null;
    }

    @Override
    @CallSuper
    public void unbind() {
        // Always throws, since no binding is ever held.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
