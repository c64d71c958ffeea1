/*
 * Attaches QuickContactDetailHolder to its inflated view by setting the four view fields and
 * routing root clicks to the holder. unbind clears the fields and removes the click listener it
 * set, and it fails if called twice.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

/**
 * Binds QuickContactDetailHolder's views; layout_root is also its click target (onClickItem). All
 * views are required.
 */
public class QuickContactDetailHolder_ViewBinding implements Unbinder {
    private QuickContactDetailHolder target;

    /**
     * Kept apart from target.viewRoot so unbind can still reach the view to remove its listener
     * after the holder's fields are nulled.
     */
    private View viewRootView;

    @UiThread
    public QuickContactDetailHolder_ViewBinding(final QuickContactDetailHolder holder, View source) {
        this.target = holder;

        // The description names both the field and the method, so a missing layout_root fails with
        // a message that says what needed it.
        View view = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot' and method 'onClickItem'");
        holder.viewRoot = view;
        viewRootView = view;
        // butterknife's DebouncingOnClickListener ignores a second tap that lands before the next
        // main-thread turn, so a quick double tap calls onClickItem once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                holder.onClickItem();
            }
        });
        holder.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        holder.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tv_avatar, "field 'tvAvatar'", TextView.class);
        holder.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickContactDetailHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewRoot = null;
        target.ivAvatar = null;
        target.tvAvatar = null;
        target.tvName = null;

        // Removing the listener releases the holder that the anonymous listener captured.
        viewRootView.setOnClickListener(null);
        viewRootView = null;
    }
}
