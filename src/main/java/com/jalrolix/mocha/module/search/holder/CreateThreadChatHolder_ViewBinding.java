/*
 * Looks up CreateThreadChatHolder's optional title and routes taps on the required root layout to
 * onClickItem through a debouncing listener; unbind clears both and may run only once.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class CreateThreadChatHolder_ViewBinding implements Unbinder {
    private CreateThreadChatHolder target;

    private View layoutRoot;

    @UiThread
    public CreateThreadChatHolder_ViewBinding(CreateThreadChatHolder target, View source) {
        this.target = target;

        // Returns null when the layout has no tv_title, which is why the holder null-checks the
        // field before setting text.
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_root, "method 'onClickItem'");
        layoutRoot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickItem();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateThreadChatHolder target = this.target;
        // Target is cleared before the fields, so a repeated unbind throws rather than clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;

        layoutRoot.setOnClickListener(null);
        layoutRoot = null;
    }
}
