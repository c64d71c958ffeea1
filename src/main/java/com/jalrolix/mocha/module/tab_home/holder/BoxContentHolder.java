/*
 * Shows one home-screen section box: a title, a "more" button and an inner list of the section's
 * entries. The constructor gives a HorizontalContentAdapter a list the holder owns, and each
 * bindItem refills that same list and notifies the adapter, so the adapter is handed its list only
 * once. The title and the button report the last bound HomeItem and position to the HomeListener.
 * After a bind with any other object they do nothing.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;
import app.adapter.HorizontalContentAdapter;
import homelistener.HomeListener;
import model.HomeItem;

public class BoxContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final HorizontalContentAdapter adapter;
    /**
     * Set by each bindItem call. The click listeners read it when clicked, not when they are
     * created, so they report the latest position.
     */
    private int position;

    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(com.jalrolix.mocha35.R.id.recycler_view)
    @Nullable
    RecyclerView recyclerView;
    @BindView(R.id.button_more)
    @Nullable
    TextView btnMore;

    @BindView(R.id.layout_ads)
    @Nullable
    FrameLayout layout_ads;

    private HomeItem item;
    /**
     * Shared with the adapter by reference, so bindItem changes its contents instead of replacing
     * the list.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public BoxContentHolder(View view, Activity activity, HomeListener listener) {
        super(view);

        adapter = new HorizontalContentAdapter(activity);
        adapter.setListener(listener);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, true);

        // The title and the more button raise the same section click, so either one opens the
        // section.
        if (tvTitle != null) tvTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (item != null) {
                    if (listener != null) listener.onSectionItemClick(item, position);
                }
            }
        });

        if (btnMore != null) {
            btnMore.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (item != null) {
                        if (listener != null) listener.onSectionItemClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public void bindItem(Object obj, int position) {
        this.position = position;

        if (obj instanceof HomeItem) {
            HomeItem homeItem = (HomeItem) obj;
            // label of the "more" button depends on the box type
            switch (homeItem.getType()) {
                // Types outside 5 to 10 match no case, so the button keeps whatever text an
                // earlier bind gave it.
                case 5:
                    btnMore.setText(R.string.discover_more_video);
                    break;

                case 6:
                    btnMore.setText(R.string.discover_more_music);
                    break;

                case 7:
                    btnMore.setText(R.string.discover_more_movie);
                    break;

                case 8:
                    btnMore.setText(R.string.discover_more_news);
                    break;

                case 9:
                    btnMore.setText(R.string.discover_more_comic);
                    break;

                case 10:
                    btnMore.setText(R.string.discover_more_tiin);
                    break;

            }

            item = homeItem;

            // Refilled in place because the adapter holds this very list, so clearing it, adding
            // all of the item's entries and notifying is enough to redraw. A box with three
            // entries bound after one with five shows exactly three.
            if (items == null) items = new ArrayList<>();
            else items.clear();
            items.addAll(item.getItems());

            if (tvTitle != null) tvTitle.setText(item.getTitle());

            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // Any other object clears the item, so title and more clicks are ignored, while the
            // list and the texts keep their old contents.
            item = null;
        }
    }

}
