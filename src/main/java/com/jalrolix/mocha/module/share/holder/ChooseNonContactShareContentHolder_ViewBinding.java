/*
 * ButterKnife binder for the non-contact row. The constructor assigns the holder's view fields and
 * hooks the action button to onClickItem, and unbind clears them and the listener, which is
 * allowed once per binder.
 */
package com.jalrolix.mocha.module.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ChooseNonContactShareContentHolder_ViewBinding implements Unbinder {
    private ChooseNonContactShareContentHolder holder;

    private View clickView;

    @UiThread
    public ChooseNonContactShareContentHolder_ViewBinding(ChooseNonContactShareContentHolder holder, View holderView) {
        this.holder = holder;
        // layout_root and button_action must exist or the lookup throws. The title and the two
        // avatar views are optional and may stay null.
        holder.viewRoot = Utils.findRequiredView(holderView, R.id.layout_root, "field 'viewRoot'");
        holder.tvTitle = Utils.findOptionalViewAsType(holderView, R.id.tv_title, "field 'tvTitle'", TextView.class);
        holder.ivThreadAvatar = Utils.findOptionalViewAsType(holderView, R.id.thread_avatar, "field 'ivThreadAvatar'", ImageView.class);
        holder.tvAvatar = Utils.findOptionalViewAsType(holderView, R.id.contact_avatar_text, "field 'tvAvatar'", TextView.class);
        View view = Utils.findRequiredView(holderView, R.id.button_action, "field 'btnAction' and method 'onClickItem'");
        holder.btnAction = Utils.castView(view, R.id.button_action, "field 'btnAction'", TextView.class);
        // Held so that unbind can remove the click listener it set.
        clickView = view;
        // Clicks that arrive before the debouncing listener re-enables itself are ignored, so
        // rapid taps reach onClickItem once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onClickItem();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseNonContactShareContentHolder holder = this.holder;
        // Calling unbind twice throws, because holder was already cleared.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.viewRoot = null;
        holder.tvTitle = null;
        holder.ivThreadAvatar = null;
        holder.tvAvatar = null;
        holder.btnAction = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
