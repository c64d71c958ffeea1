/*
 * Wires ChangeNumberActivity's Continue button. The constructor looks up the required view, casts
 * it into btnContinue, and routes debounced clicks to onViewClicked. unbind reverses both steps
 * and throws IllegalStateException if called a second time, because target is nulled on the first
 * call.
 */
package com.jalrolix.mocha.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class ChangeNumberActivity_ViewBinding implements Unbinder {
    private ChangeNumberActivity target;

    private View btnContinueView;

    @UiThread
    public ChangeNumberActivity_ViewBinding(final ChangeNumberActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks btnContinue; the description string names the field and
        // method for that error.
        view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onViewClicked'");
        target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", RoundTextView.class);
        btnContinueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeNumberActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnContinue = null;

        btnContinueView.setOnClickListener(null);
        btnContinueView = null;
    }
}
