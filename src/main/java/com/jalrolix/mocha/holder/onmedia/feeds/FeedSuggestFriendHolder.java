/*
 * Shows a titled horizontal strip of suggested friends inside the OnMedia feed. The constructor
 * builds the list once: a horizontal LinearLayoutManager, a SuggestFriendAdapter wrapped in a
 * HeaderFooterAdapter, and a square blank header. bind then swaps the friend data and the listener
 * into SuggestFriendAdapter, refreshes it, and sets the title from the model's user status or a
 * default string.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.SuggestFriendAdapter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import adapter.HeaderFooterAdapter;

public class FeedSuggestFriendHolder extends OnMediaFeedHolder {

    private final AppCompatTextView titleView;
    private final RecyclerView friendListView;
    private final HeaderFooterAdapter friendAdapter;
    private final SuggestFriendAdapter suggestData;
    private final ApplicationController controller;
    private final Resources resources;

    public FeedSuggestFriendHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        this.controller = controller;
        resources = controller.getResources();
        friendListView = rootView.findViewById(R.id.scroll_list_friend);
        friendListView.setLayoutManager(new LinearLayoutManager(controller, RecyclerView.HORIZONTAL, false));
        suggestData = new SuggestFriendAdapter(controller);
        // The wrapper is what the RecyclerView holds, and it places header views ahead of the
        // friend items.
        friendAdapter = new HeaderFooterAdapter(suggestData);
        friendListView.setAdapter(friendAdapter);
        // blank square spacer view added to the horizontal list
        LinearLayout imageBlankView = new LinearLayout(controller);

        // The same dimension is used for both sides, so the spacer is square and sets the gap
        // before the first friend.
        int width = controller.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        imageBlankView.setLayoutParams(params);

        // Added only in the constructor, so the spacer appears once however often bind runs.
        friendAdapter.addHeaderView(imageBlankView);

        titleView = rootView.findViewById(R.id.tvw_title_suggest_friend);
    }

    @Override
    public void bind(Object object) {
        FeedModelOnMedia model = (FeedModelOnMedia) object;
        suggestData.setUsers(model.getListSuggestFriend());
        // The listener is passed again on every bind, so the adapter always uses the holder's
        // current listener.
        suggestData.setListener(getListener());
        suggestData.notifyDataSetChanged();

        // A null or empty status falls back to the default title string.
        if (TextUtils.isEmpty(model.getUserStatus())) {
            String titleSuggestFriend = resources.getString(R.string.title_suggest_friend);
            titleView.setText(titleSuggestFriend);
        } else {
            String titleFriend = model.getUserStatus();
            titleView.setText(titleFriend);
        }
    }
}
