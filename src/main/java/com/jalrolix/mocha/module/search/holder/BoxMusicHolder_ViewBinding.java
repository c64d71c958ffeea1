/*
 * Looks up BoxMusicHolder's views in its item view and routes taps on the two title rows to
 * onClickItem and onClickSongItem, then releases everything on unbind. line and lineMiddle use a
 * plain lookup and may be null, and the other fields use optional lookups that yield null when the
 * layout lacks them. Both title rows are required, so a layout missing either one fails at binding
 * time.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class BoxMusicHolder_ViewBinding implements Unbinder {
    private BoxMusicHolder target;

    /**
     * Kept so unbind can detach each click listener from the view it was set on.
     */
    private View layoutTitle;
    private View layoutSongTitle;

    @UiThread
    public BoxMusicHolder_ViewBinding(BoxMusicHolder target, View source) {
        this.target = target;

        target.line = source.findViewById(R.id.line);
        target.lineMiddle = source.findViewById(R.id.line_middle);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvTitleSong = Utils.findOptionalViewAsType(source, R.id.tv_song_title, "field 'tvTitleSong'", TextView.class);
        target.recyclerMV = Utils.findOptionalViewAsType(source, R.id.recycler_mv, "field 'recyclerMV'", RecyclerView.class);
        target.recyclerSong = Utils.findOptionalViewAsType(source, R.id.recycler_song, "field 'recyclerSong'", RecyclerView.class);
        target.tvSeeAll = Utils.findOptionalViewAsType(source, R.id.tv_see_all, "field 'tvSeeAll'", TextView.class);
        target.tvSeeAllSong = Utils.findOptionalViewAsType(source, R.id.tv_see_all_song, "field 'tvSeeAllSong'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_title, "method 'onClickItem'");
        layoutTitle = view;
        // Each row gets its own DebouncingOnClickListener, which drops rapid repeat clicks before
        // calling the holder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickItem();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_song_title, "method 'onClickSongItem'");
        layoutSongTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSongItem();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BoxMusicHolder target = this.target;
        // A second unbind throws, because target is checked on entry and cleared first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.line = null;
        target.lineMiddle = null;
        target.tvTitle = null;
        target.tvTitleSong = null;
        target.recyclerMV = null;
        target.recyclerSong = null;
        target.tvSeeAll = null;
        target.tvSeeAllSong = null;

        // Detaching both listeners drops the anonymous classes' references to the former target.
        layoutTitle.setOnClickListener(null);
        layoutTitle = null;
        layoutSongTitle.setOnClickListener(null);
        layoutSongTitle = null;
    }
}
