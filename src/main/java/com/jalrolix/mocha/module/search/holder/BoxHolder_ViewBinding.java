/*
 * Looks up BoxHolder's views in its item view, attaches the title-row click, and releases all of
 * it on unbind. line and btnDelete use a plain lookup and may stay null. The optional lookups also
 * return null when the layout lacks the view, while recyclerView and layout_title are required and
 * make binding fail if they are missing.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class BoxHolder_ViewBinding implements Unbinder {
    private BoxHolder target;

    private View layoutTitle;

    @UiThread
    public BoxHolder_ViewBinding(BoxHolder target, View source) {
        this.target = target;

        target.line = source.findViewById(R.id.line);
        target.btnDelete = source.findViewById(R.id.button_delete);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.llAnonymous = Utils.findOptionalViewAsType(source, R.id.ll_anonymous, "field 'llAnonymous'", ViewGroup.class);
        target.tvSeeAll = Utils.findOptionalViewAsType(source, R.id.tv_see_all, "field 'tvSeeAll'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_title, "method 'onClickItem'");
        layoutTitle = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to onClickItem.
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
        BoxHolder target = this.target;
        // unbind may run only once: target is nulled before the fields, so a second call throws
        // instead of touching a released holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.line = null;
        target.btnDelete = null;
        target.tvTitle = null;
        target.recyclerView = null;
        target.llAnonymous = null;
        target.tvSeeAll = null;

        // Removing the listener drops the anonymous class's reference to the holder.
        layoutTitle.setOnClickListener(null);
        layoutTitle = null;
    }
}
