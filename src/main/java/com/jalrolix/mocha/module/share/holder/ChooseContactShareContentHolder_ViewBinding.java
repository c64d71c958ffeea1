/*
 * ButterKnife binder that fills the holder's view fields from its item view and routes button taps
 * to onClickItem. unbind reverses this and may run only once per binder.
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

public class ChooseContactShareContentHolder_ViewBinding implements Unbinder {
    private ChooseContactShareContentHolder holder;

    private View clickView;

    @UiThread
    public ChooseContactShareContentHolder_ViewBinding(ChooseContactShareContentHolder holder, View holderView) {
        this.holder = holder;
        // Required lookups throw when the id is missing. The optional ones return null, matching
        // the @Nullable fields.
        holder.viewRoot = Utils.findRequiredView(holderView, R.id.layout_root, "field 'viewRoot'");
        holder.tvTitle = Utils.findOptionalViewAsType(holderView, R.id.tv_title, "field 'tvTitle'", TextView.class);
        holder.ivThreadAvatar = Utils.findOptionalViewAsType(holderView, R.id.thread_avatar, "field 'ivThreadAvatar'", ImageView.class);
        // Plain findViewById, so an absent group view also leaves the field null.
        holder.viewAvatarGroup = holderView.findViewById(R.id.rlAvatarGroup);
        holder.tvAvatar = Utils.findOptionalViewAsType(holderView, R.id.contact_avatar_text, "field 'tvAvatar'", TextView.class);
        View view = Utils.findRequiredView(holderView, R.id.button_action, "field 'btnAction' and method 'onClickItem'");
        holder.btnAction = Utils.castView(view, R.id.button_action, "field 'btnAction'", TextView.class);
        // Kept so that unbind can detach the listener from the same view.
        clickView = view;
        // The debouncing listener ignores clicks that arrive before it re-enables itself on the
        // next main-loop pass, so a double tap calls onClickItem once.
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
        ChooseContactShareContentHolder holder = this.holder;
        // A second unbind finds holder null and throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.viewRoot = null;
        holder.tvTitle = null;
        holder.ivThreadAvatar = null;
        holder.viewAvatarGroup = null;
        holder.tvAvatar = null;
        holder.btnAction = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
